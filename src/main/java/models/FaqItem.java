package models;

/**
 * One question of the help screen and its answer.
 */
public class FaqItem {
    public final String title;
    public final String desc;

    public FaqItem(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }
}
