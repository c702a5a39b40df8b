/*
 * Serializable holder for plan request settings, all kept as strings, with no parsing logic of its
 * own.
 */
package com.fenvatix.patiread.data;

import java.io.Serializable;

public class SavePlanRequestData implements Serializable {
    public String category1;
    public String category2;
    public String number;
    public String cycle;//周期
    public String type;//跟读类型
    public String remindTime;
}
