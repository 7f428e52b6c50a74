/*
 * Stand-in for OnboardingCard of the onboarding library
 * (com.codemybrainsout.onboarding:onboarder 1.0.4). That library is served but built on the old
 * support library, whose appcompat-v7 aapt cannot link beside androidx appcompat ("Attribute ...
 * already defined with incompatible format").
 */
package onboarding;

/**
 * One card of the introduction: texts, icon and the colour resources it is drawn in.
 */
public class OnboardingCard {
    public final String title;
    public final String description;
    public final int iconRes;
    public int backgroundColor;
    public int titleColor;
    public int descriptionColor;
    public int iconWidth, iconHeight, marginTop, marginLeft, marginRight, marginBottom;

    public OnboardingCard(String title, String description, int iconRes) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }

    public void setIconLayoutParams(int iconWidth, int iconHeight, int marginTop, int marginLeft, int marginRight,
                                    int marginBottom) {
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.marginTop = marginTop;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }
}
