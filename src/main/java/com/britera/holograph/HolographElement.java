/*
 * Holds a shape's path and region together with its colors, order, name and value, and can be
 * written to and rebuilt from a Parcel. The color fields use -1 to mean not set: the display color
 * falls back to the base color when no override is set, and the dark color is derived from the
 * base color on first request and then kept. The Parcel constructor and writeToParcel must read
 * and write fields in the same order; the path is not written, so a rebuilt element starts with an
 * empty path.
 */
package com.britera.holograph;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Parcel;
import android.os.Parcelable;

public final class HolographElement implements Parcelable {
    private final Path path = new Path();
    private Region region = new Region();
    private int type;
    private int color = -1;
    private int overrideColor = -1;
    private int darkColor = -1;
    private int order = -1;
    /**
     * Starts at 255 to match the default color -1, whose alpha byte is 0xFF; setColor keeps the
     * two in step.
     */
    private int alpha = 255;
    private String name;
    private float value;
    private float weight;
    private float scale;
    private String valueString;
    private String label;
    private String tag;

    public HolographElement() {
    }

    public final Path getPath() {
        return this.path;
    }

    public final Region getRegion() {
        return this.region;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int value) {
        this.color = value;
        // Alpha is taken from the color's top byte, so 0x80FF0000 gives 128.
        this.alpha = Color.alpha(value);
    }

    public final int getAlpha() {
        return this.alpha;
    }

    public final void setOverrideColor(int value) {
        this.overrideColor = value;
    }

    public final int getDisplayColor() {
        int override = this.overrideColor;
        // Because -1 is also opaque white, 0xFFFFFFFF, setting white as the override reads as no
        // override and the base color shows.
        return override == -1 ? this.color : override;
    }

    public final int getDarkColor() {
        if (-1 == this.darkColor) {
            // Computed from the base color only while the cache holds -1; setColor does not reset
            // it, so a later color change keeps the earlier dark value.
            this.darkColor = ColorUtils.INSTANCE.darken(this.color);
        }

        return this.darkColor;
    }

    public final int getType() {
        return this.type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getName() {
        String result = this.name;
        if (result == null) {
            result = "";
        }
        return result;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final float getValue() {
        return this.value;
    }

    public final void setValue(float value) {
        this.value = value;
    }

    public final int getOrder() {
        return this.order;
    }

    public final String getValueString() {
        String result;
        if (this.valueString != null) {
            result = this.valueString;
        } else {
            // With no string set, a value of 2.5 gives "2.5".
            result = String.valueOf(this.value);
        }

        return result;
    }

    public final void setValueString(String value) {
        this.valueString = value;
    }

    private HolographElement(Parcel source) {
        // The region is read first because writeToParcel writes it first; a null region ends the
        // read with a NullPointerException.
        Parcelable parcelable = source.readParcelable(Region.class.getClassLoader());
        if (parcelable == null) {
            throw new NullPointerException();
        } else {
            this.region = (Region)parcelable;
            this.type = source.readInt();
            this.color = source.readInt();
            this.overrideColor = source.readInt();
            this.darkColor = source.readInt();
            this.order = source.readInt();
            this.alpha = source.readInt();
            this.name = source.readString();
            this.value = source.readFloat();
            this.weight = source.readFloat();
            this.scale = source.readFloat();
            this.valueString = source.readString();
            this.label = source.readString();
            this.tag = source.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.region, flags);
        dest.writeInt(this.type);
        dest.writeInt(this.color);
        dest.writeInt(this.overrideColor);
        dest.writeInt(this.darkColor);
        dest.writeInt(this.order);
        dest.writeInt(this.alpha);
        dest.writeString(this.name);
        dest.writeFloat(this.value);
        dest.writeFloat(this.weight);
        dest.writeFloat(this.scale);
        dest.writeString(this.valueString);
        dest.writeString(this.label);
        dest.writeString(this.tag);
    }

    public static final Creator<HolographElement> CREATOR = new Creator<HolographElement>() {
        @Override
        public HolographElement createFromParcel(Parcel source) {
            if (source == null) {
                throw new NullPointerException();
            } else {
                return new HolographElement(source);
            }
        }

        @Override
        public HolographElement[] newArray(int size) {
            return new HolographElement[size];
        }
    };
}
