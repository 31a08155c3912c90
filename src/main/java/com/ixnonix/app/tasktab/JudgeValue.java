/*
 * Checks a task's entered field values before submission and returns the first failure message, or
 * an empty string when the record passes or checks are skipped. isTrueValue first reads the
 * visibility field and skips every check when it is "0" or empty. It then requires each mandatory
 * field to have a value and at least one nonzero value among the optional fields. One table gets
 * an extra four-field sum rule, and the form must finally hold at least one photo. The helpers
 * parse numbers leniently, treating unparsable text as zero.
 */
package com.ixnonix.app.tasktab;

import com.ixnonix.app.tasktab.report.TaskTableCollectActivity;
import com.ixnonix.app.xml.FieldEntity;
import com.ixnonix.app.xml.TaskEntity;

import java.util.ArrayList;
import java.util.List;

/// <summary>
/// 校验任务表录入的数据
/// </summary>
public class JudgeValue {
    public static String isTrueValue(TaskEntity oTask, TaskTableCollectActivity oForm) {

        //判定能否录入数据
        String visible = "";
        // Only the first field whose compute is "visible" or "visible0" is read. If no such field
        // exists, visible stays empty and all validation is skipped.
        for (FieldEntity temp : oTask.listEntity) {
            if (temp.compute.equals("visible") || temp.compute.equals("visible0")) {
                visible = temp.textValue;


                break;
            }
        }

        if (visible.equals("0") || visible.equals("")) {
            //值为"0"或空时不做校验
            return "";
        }

        //判断必填项合法性
        boolean isTure = true;
        String strFalse = "";
        List<FieldEntity> listTrue = new ArrayList<>();
        for (FieldEntity temp : oTask.listEntity) {
            //必填项
            if (temp.compute.equals("notnull") || temp.compute.equals("vegeB") || temp.compute.equals("vegeC")) {
                // A single missing mandatory field clears isTure. The loop does not stop early,
                // and one generic message is returned however many fields fail.
                if (!hasValue(temp)) {
                    isTure = false;
                }
            }
            //至少填写一项的字段
            else if (temp.compute.equals("cannull")) {
                listTrue.add(temp);
            }
        }

        //未填写必填项
        if (!isTure) {
            strFalse = "请填写必填项";
            return strFalse;
        }

        //可空项是否至少填写了一项
        if (listTrue.size() > 0) {
            StringBuilder sbName = new StringBuilder();
            // Values are summed as they are joined into a name list separated by "、". For example,
            // values "", "0" and "abc" sum to 0 and fail, while "0" and "2" sum to 2 and pass.
            double nSum = 0;
            for (FieldEntity temp : listTrue) {
                if (!sbName.toString().equals("")) {
                    sbName.append("、");
                }
                sbName.append(convertName(temp.name));
                nSum += convertValue(temp.textValue);
            }
            if (nSum == 0) {
                // A table-specific message replaces the generated list of field names when
                // getMessage knows the table.
                String temp = getMessage(oTask.SqTabName);
                if (temp.equals("")) {
                    temp = sbName.toString() + "至少填写一项";
                }
                return temp;
            }
        }


        if (oTask.SqTabName.equals("TB_GassBorerLightIvg")) {
            //第7至第10个字段的数据均为零时不允许上报
            if (isTure) {
                // Indexes 6 to 9 are the seventh to tenth fields, so this table needs at least ten
                // fields or get throws IndexOutOfBoundsException.
                double nCount = convertValue(oTask.listEntity.get(6).textValue)
                        + convertValue(oTask.listEntity.get(7).textValue)
                        + convertValue(oTask.listEntity.get(8).textValue)
                        + convertValue(oTask.listEntity.get(9).textValue);

                if (nCount == 0) {
                    return "各级抱卵头数至少填写一项";
                }
            }
        }

        //检测病虫害时必须上传照片
        if (isTure && strFalse.equals("")) {
            // Every earlier failure has already returned, so this photo check runs for every
            // record that gets this far.
            if (oForm.baseTabView.photoManger.getPhotoList().size() == 0) {
                return "发生病虫害时需要上传照片";
            }
        }

        // Here all checks have passed and strFalse is still empty.
        return strFalse;

    }

    /// <summary>
    /// 获得提示语
    /// </summary>
    /// <param name="strTabName">表名</param>
    private static String getMessage(String strTabName) {
        String strTemp = "";
        // Unlisted tables keep the empty string, which makes the caller build its message from the
        // field names.
        switch (strTabName) {
            case "TB_GrassBorerWinSurIvg":
                strTemp = "土茧活茧和死茧数量至少填写一项";
                break;
            case "TB_GassBorerLarDensityIvg":
                strTemp = "各龄幼虫数至少填写一项";
                break;
            case "TB_CornGreedyDevelopoIvg":
                strTemp = "一级至五级头数至少填写一项";
                break;
            case "TB_CornGreedyLarvaeIvg":
                strTemp = "各龄幼虫数至少填写一项";
                break;
            case "TB_RiceLeafBlastIvg":
                strTemp = "1-5级发病叶片数至少填写一项";
                break;
            case "TB_RiceNeckBlastIvg":
                strTemp = "穗颈瘟1-5级发病穗数至少填一项";
                break;
            case "TB_GassBorerAdutWalk1000Ivg":
                strTemp = "惊蛾数面积至少填写一项";
                break;
        }
        return strTemp;
    }

    /// <summary>
    /// 转换名称，将括号去除
    /// </summary>
    private static String convertName(String strName) {
        int nIndex = strName.indexOf("(");
        // Because the test is nIndex > 0, a bracket at position 0 is kept. "Eggs(count)" becomes
        // "Eggs", while "(x)" stays unchanged.
        if (nIndex > 0) {
            return strName.substring(0, nIndex);
        }
        return strName;
    }

    //数值类型判断值是否大于0，其他类型判断是否非空
    private static boolean hasValue(FieldEntity control) {
        boolean bValue;
        // These four numeric types count as filled only when the parsed value exceeds zero. "3.5"
        // passes, while "0", "-1", "" and unparsable text fail because dbValue stays 0 after the
        // caught exception.
        if (control.type.equals("Int32") || control.type.equals("signInt32") ||
                control.type.equals("Double") || control.type.equals("signDouble")) {

            double dbValue = 0;
            try {
                dbValue = Double.parseDouble(control.textValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            bValue = (dbValue > 0 ? true : false);
        } else {

            // Other types count as filled when the text is non-empty, so even whitespace passes.
            bValue = (!(control.textValue.equals("")) ? true : false);

        }

        return bValue;
    }

    private static double convertValue(String strValue) {
        // Empty text returns 0 without parsing, and unparsable text also yields 0 once the
        // exception is printed.
        if (strValue.equals("")) {
            return 0;
        }
        double dbValue = 0;
        try {
            dbValue = Double.parseDouble(strValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return dbValue;
    }
}
