package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductDetail implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(product_id);
		dest.writeString(product_name);
		dest.writeString(content);
		// click_count is a String here, unlike in Product, so it travels with writeString.
		dest.writeString(click_count);
		dest.writeInt(todo_count);
		dest.writeInt(done_count);
		// Booleans are encoded as 0 for true and 1 for false, and the constructor reads them back
		// with == 0, so both sides must change together. For example, is_todo true writes 0, and
		// reading 0 gives true.
		dest.writeInt(is_todo ? 0 : 1);
		dest.writeInt(is_done ? 0 : 1);
		dest.writeString(left_img1);
		dest.writeString(left_img2);
		dest.writeString(left_img3);
		dest.writeString(left_img4);
		dest.writeString(left_img5);
		dest.writeString(right_img1);
		dest.writeString(right_img2);
		dest.writeString(right_img3);
		dest.writeString(right_img4);
		dest.writeString(right_img5);
		// writeList stores a length and then each string; a null b_img is written as length -1.
		dest.writeList(b_img);
	}
	
	public static final Parcelable.Creator<ProductDetail> CREATOR = new Parcelable.Creator<ProductDetail>() {
		
        public ProductDetail[] newArray(int size) {
            return new ProductDetail[size];
        }

        public ProductDetail createFromParcel(Parcel source) {
            return new ProductDetail(source);
        }
    };
	
    /**
     * Reads fields in the same order writeToParcel writes them. Any change to one order must be
     * made to the other.
     */
    public ProductDetail(Parcel parcel) {
    	product_id = parcel.readString();
    	product_name = parcel.readString();
    	content = parcel.readString();
    	click_count = parcel.readString();
    	todo_count = parcel.readInt();
    	done_count = parcel.readInt();
    	is_todo = parcel.readInt() == 0;
    	is_done = parcel.readInt() == 0;
    	left_img1 = parcel.readString();
    	left_img2 = parcel.readString();
    	left_img3 = parcel.readString();
    	left_img4 = parcel.readString();
    	left_img5 = parcel.readString();
    	right_img1 = parcel.readString();
    	right_img2 = parcel.readString();
    	right_img3 = parcel.readString();
    	right_img4 = parcel.readString();
    	right_img5 = parcel.readString();
    	// readList appends into the list passed in, so a fresh list is made first. A null b_img
    	// that was written comes back as this empty list.
    	b_img = new ArrayList<String>();
    	parcel.readList(b_img, ProductDetail.class.getClassLoader());
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getContent() {
		return content;
	}

	public String getClick_count() {
		return click_count;
	}

	public int getTodo_count() {
		return todo_count;
	}

	public void setTodoCount(int todo_count) {
		this.todo_count = todo_count;
	}

	public int getDone_count() {
		return done_count;
	}

	public void setDoneCount(int done_count) {
		this.done_count = done_count;
	}

	public String getLeft_img1() {
		return left_img1;
	}

	public String getLeft_img2() {
		return left_img2;
	}

	public String getLeft_img3() {
		return left_img3;
	}

	public String getLeft_img4() {
		return left_img4;
	}

	public String getLeft_img5() {
		return left_img5;
	}

	public String getRight_img1() {
		return right_img1;
	}

	public String getRight_img2() {
		return right_img2;
	}

	public String getRight_img3() {
		return right_img3;
	}

	public String getRight_img4() {
		return right_img4;
	}

	public String getRight_img5() {
		return right_img5;
	}

	public ArrayList<String> getB_img() {
		return b_img;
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
	
	private String product_name;
	
	private String content;
	
	private String click_count;
	
	private int todo_count;
	
	private int done_count;
	
	private boolean is_todo;
	
	private boolean is_done;
	
	private String left_img1,left_img2,left_img3,left_img4,left_img5,
	right_img1,right_img2,right_img3,right_img4,right_img5;
	
	private ArrayList<String> b_img;
	
}
