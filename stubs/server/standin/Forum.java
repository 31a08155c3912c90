package standin;

public class Forum {
    public Forum(Methods m) {
    }
}
