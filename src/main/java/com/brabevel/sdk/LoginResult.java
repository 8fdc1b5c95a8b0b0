/*
 * Value object handed to login callbacks. The two-argument constructor leaves age and gender at 0
 * and birthday at null. toString puts every field on one line, which the demo screens append to
 * their logs.
 */
package com.brabevel.sdk;

public class LoginResult {
    /**
     * DEFAULT_GENDER equals GENDER_MALE, but no constructor applies it, so gender stays 0 unless
     * the five-argument form sets it.
     */
    public static final int DEFAULT_GENDER = 1;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    public String openId = null;
    public String accountName = null;
    public int age;
    public int gender;
    public String birthday;

    public LoginResult(String openId, String accountName) {
        this.openId = openId;
        this.accountName = accountName;
    }

    public LoginResult(String openId, String accountName, int age, int gender, String birthday) {
        this.openId = openId;
        this.accountName = accountName;
        this.age = age;
        this.gender = gender;
        this.birthday = birthday;
    }

    @Override
    public String toString() {
        return "LoginResult(" +
                "openId=" + openId + "," +
                "accountName=" + accountName + "," +
                "age=" + age + "," +
                "gender=" + gender + "," +
                "birthday=" + birthday + ")";
    }
}
