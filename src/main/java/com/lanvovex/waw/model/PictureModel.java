/*
 * Carries one picture between screens as a Parcelable. The constructor reads the fields in exactly
 * the order writeToParcel writes them. CREATOR lets Android rebuild lists of models from intent
 * extras and saved state.
 */
package com.lanvovex.waw.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One picture of a category: its thumbnail (url), preview (picMedium) and original URLs, page and hit count. */
public class PictureModel implements Parcelable {
    public String url;
    public String favCount;
    public String pageUrl;
    public String imageID;
    public String picMedium;
    public String picOriginal;
    public RowType rowType;

    /**
     * The read order must match writeToParcel field for field; a mismatch shifts each following
     * string into the wrong field.
     */
    public PictureModel(Parcel in) {
        url = in.readString();
        favCount = in.readString();
        pageUrl = in.readString();
        imageID = in.readString();
        picMedium = in.readString();
        picOriginal = in.readString();
        // rowType travels as its enum name, and a null is written and read back as null. valueOf
        // throws for a name not in RowType.
        String type = in.readString();
        rowType = type == null ? null : RowType.valueOf(type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(favCount);
        dest.writeString(pageUrl);
        dest.writeString(imageID);
        dest.writeString(picMedium);
        dest.writeString(picOriginal);
        dest.writeString(rowType == null ? null : rowType.name());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<PictureModel> CREATOR = new Creator<PictureModel>() {
        @Override
        public PictureModel createFromParcel(Parcel in) {
            return new PictureModel(in);
        }

        @Override
        public PictureModel[] newArray(int size) {
            return new PictureModel[size];
        }
    };
}
