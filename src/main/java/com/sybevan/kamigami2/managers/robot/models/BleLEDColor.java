/*
 * Holds one RGB colour for the LED as three bytes, with factory methods for full-strength red,
 * green, blue and white. equals and hashCode compare the three channels.
 */
package com.sybevan.kamigami2.managers.robot.models;

public class BleLEDColor implements LEDColor {
    private byte red;
    private byte green;
    private byte blue;

    @Override
    public byte getRed() {
        return red;
    }

    @Override
    public byte getGreen() {
        return green;
    }

    @Override
    public byte getBlue() {
        return blue;
    }

    public BleLEDColor(byte red, byte green, byte blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public BleLEDColor() {
    }

    public static LEDColor redLEDColor() {
        BleLEDColor color = new BleLEDColor();
        // -1 as a signed byte is 0xFF, the top of the 0..255 channel range.
        color.red = -1;
        color.green = 0;
        color.blue = 0;
        return color;
    }

    public static LEDColor greenLEDColor() {
        BleLEDColor color = new BleLEDColor();
        color.red = 0;
        color.green = -1;
        color.blue = 0;
        return color;
    }

    public static LEDColor blueLEDColor() {
        BleLEDColor color = new BleLEDColor();
        color.red = 0;
        color.green = 0;
        color.blue = -1;
        return color;
    }

    public static LEDColor whiteColor() {
        BleLEDColor color = new BleLEDColor();
        color.red = -1;
        color.green = -1;
        color.blue = -1;
        return color;
    }

    @Override
    public String toString() {
        return "BleLEDColor{" +
            "red=" + red +
            ", green=" + green +
            ", blue=" + blue +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        // Objects of any other type fall through to Object.equals, which is false for them.
        if (o instanceof BleLEDColor) {
            BleLEDColor obj = (BleLEDColor) o;
            return obj.getBlue() == blue && obj.getRed() == red && obj.getGreen() == green;
        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Each byte widens to int with sign extension, so a channel of -1 sets all the higher
        // bits; the shifts and XOR still give equal colours equal hashes.
        return (red << 16) ^ (green << 8) ^ blue;
    }
}
