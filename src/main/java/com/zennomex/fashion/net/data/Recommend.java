package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Recommend implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(product_id);
		dest.writeString(image);
		dest.writeInt(todo_count);
		dest.writeInt(done_count);
		// Flags are stored as 0 for true and 1 for false, mirrored by the == 0 reads in the
		// constructor. For example, is_done false writes 1, which reads back as false.
		dest.writeInt(is_todo ? 0 : 1);
		dest.writeInt(is_done ? 0 : 1);
		dest.writeParcelable(image_info, flags);
	}
	
	/**
	 * Reads in writeToParcel's order, ending with the nested ImageInfo loaded through its class
	 * loader.
	 */
	public Recommend(Parcel source) {
		product_id = source.readString();
		image = source.readString();
		todo_count = source.readInt();
		done_count = source.readInt();
		is_todo = source.readInt() == 0;
		is_done = source.readInt() == 0;
		image_info = source.readParcelable(ImageInfo.class.getClassLoader());
	}
	
	/**
	 * Android uses this to rebuild Recommend objects and to allocate arrays of them.
	 */
	public static final Parcelable.Creator<Recommend> CREATOR = new Parcelable.Creator<Recommend>() {

        public Recommend[] newArray(int size) {
            return new Recommend[size];
        }

        public Recommend createFromParcel(Parcel source) {
            return new Recommend(source);
        }
    };

	public String getProduct_id() {
		return product_id;
	}

	public String getImage() {
		return image;
	}

	public int getTodo_count() {
		return todo_count;
	}

	public int getDone_count() {
		return done_count;
	}

	public void setTodoCount(int todo_count) {
		this.todo_count = todo_count;
	}

	public void setDoneCount(int done_count) {
		this.done_count = done_count;
	}

	public ImageInfo getImage_info() {
		return image_info;
	}

	public boolean is_todo() {
		return is_todo;
	}

	public void setTodo(boolean is_todo) {
		this.is_todo = is_todo;
	}

	public boolean is_done() {
		return is_done;
	}

	public void setDone(boolean is_done) {
		this.is_done = is_done;
	}

	private String product_id;
	
	private String image;
	
	private int todo_count;
	
	private int done_count;
	
	private boolean is_todo;
	
	private boolean is_done;
	
	private ImageInfo image_info;
	
}
