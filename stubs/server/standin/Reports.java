package standin;

public class Reports {
    public Reports(Methods m) {
    }
}
