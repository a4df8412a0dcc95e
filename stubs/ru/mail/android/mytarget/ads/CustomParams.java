// Stand-in for the MyTarget ad SDK's targeting parameters (the SDK is not served): it only holds
// them, since the banner stand-in requests no ad.
package ru.mail.android.mytarget.ads;

public class CustomParams {
    private int gender;
    private int age;

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
