/*
 * Holds a single int, greAppeared, read and written through one getter and one setter.
 */
package in.mivinor.model;

public class ProfileModel {
    private int  greAppeared,enExam;

    public void set_greAppeared(int greAppeared) {
        this.greAppeared = greAppeared;
    }

    public int get_greAppeared(){
        return this.greAppeared;
    }
}
