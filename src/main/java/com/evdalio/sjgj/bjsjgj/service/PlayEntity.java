/*
 * Carries one playable item between Android components as a Parcelable: a load id, its position in
 * the data source, several text fields, audio and image strings, and a nullable type code. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, and CREATOR
 * routes unparceling through that constructor.
 */
package com.evdalio.sjgj.bjsjgj.service;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayEntity implements Parcelable {
    public static final String KEY_PLAY = "PLAY";

    public long id;//数据加载的id
    public int mSourcePosition;//数据在数据源当中的位置
    public String name;
    public String remarks;
    public String listeningWord;
    public String listeningAudio;
    public String author;
    public String img;

    public Integer type;


    public PlayEntity() {

    }

    public PlayEntity(long id, int mSourcePosition) {
        this.id = id;
        this.mSourcePosition = mSourcePosition;
    }

    /**
     * Reads must match writeToParcel in order and type; one mismatch shifts every later field.
     */
    public PlayEntity(Parcel in) {
        id=in.readLong();
        mSourcePosition=in.readInt();
        name=in.readString();
        remarks=in.readString();
        listeningWord=in.readString();
        listeningAudio=in.readString();
        author=in.readString();
        img=in.readString();
        // readValue restores null when writeValue was given a null type, which a plain int read
        // could not.
        type=(Integer) in.readValue(Integer.class.getClassLoader());
    }




    @Override
    public int describeContents() {
        // Zero declares no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(mSourcePosition);
        dest.writeString(name);
        dest.writeString(remarks);
        dest.writeString(listeningWord);
        dest.writeString(listeningAudio);
        dest.writeString(author);
        dest.writeString(img);
        dest.writeValue(type);
    }

    public static final Creator<PlayEntity> CREATOR = new Creator<PlayEntity>() {
        @Override
        public PlayEntity createFromParcel(Parcel in) {
            return new PlayEntity(in);
        }



        @Override
        public PlayEntity[] newArray(int size) {
            // Elements start null; the framework fills them.
            return new PlayEntity[size];
        }
    };




}
