/*
 * Builds a scrolling FAQ list in which at most one row is expanded at a time. setData makes one
 * ExpandableRow per FAQData and stacks the rows in a vertical LinearLayout. makeRow wires each
 * row's callbacks into a small state machine: choosing a row while another is open first collapses
 * the open row, then expands the chosen one when the collapse finishes, and then scrolls it to the
 * top. The expanded height comes from the list height minus the heights of nearby rows. Touch
 * handling is turned off while ExpandableRow.isScrolling is true.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixvero.android.Models.FAQData;

import java.util.ArrayList;

/**
 * Giao diện dánh sách mở rộng cho giao diện FAQ
 */
public class ExpandableList extends ScrollView {

	private int mWidthUI;
	private int mHeightUI;
	
	//linearLayout chứa toàn bộ nội dung
	private LinearLayout mContentLayout;
	
	//danh sách dữ liệu
	public ArrayList<FAQData> mFAQList; 
	
	//danh sách dữ các dòng
	public ArrayList<ExpandableRow> mExpandableRowList;
	
	//dòng đang được chọn
	private ExpandableRow mExpandableIRowSelected;
	/**
	 * A row chosen while another is still open; it waits until the open row has finished
	 * collapsing before it expands.
	 */
	private ExpandableRow mExpandableRowWaiting;
	
	//khỏi tạo view
	public ExpandableList(Context context, int widthUI, int heightUI) {
		super(context);
		
		// Total list height, used by calculationHeightContent to size an expanded row's content.
		mHeightUI = heightUI;
		mWidthUI = widthUI;
		
		iniUI();
	}

	//khỏi tạo view
	public ExpandableList(Context context, AttributeSet attrs, int heightUI) {
		super(context, attrs);
		
		// These constructors leave mWidthUI at 0, so makeRow passes 0 as the row width.
		mHeightUI = heightUI;
		
		iniUI();
	}
	
	//khỏi taoh view
	public ExpandableList(Context context, AttributeSet attrs, int defStyle, int heightUI)
	{
		super(context, attrs, defStyle);
		
		mHeightUI = heightUI;
		
		iniUI();
	}

	//**********************public method******************************************************************************************//
	
	/*
	 * khỏi taoh ui
	 */
	private void iniUI()
	{			
		setVerticalScrollBarEnabled(false);
		
		mExpandableRowList = new ArrayList<ExpandableRow>();
		mContentLayout = new LinearLayout(getContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mContentLayout.setLayoutParams(params);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mContentLayout);
	}
	
	/*
	 * gán dữ liệu cho list
	 */
	public void setData(ArrayList<FAQData> faqArray)
	{
		// For null or empty input, the list gets an empty array and no rows are added.
		if(faqArray == null || faqArray.size() == 0) {
			mFAQList = new ArrayList<FAQData>();
			return;
		}
		
		mFAQList = faqArray;
		
		//duyệt dữ liêu đang dc
		int size = mFAQList.size();
		for(int i = 0; i < size; i++) {
			FAQData data = mFAQList.get(i);
			
			ExpandableRow row =	 makeRow(data);
			// The position is used later to index mExpandableRowList when scrolling and measuring
			// neighbours.
			row.mPosition = i;
			
			//xét style
			if(data.Question == null)
				row.setTypeStyle(ExpandableRow.mNoTitleType);
			else
				row.setTypeStyle(ExpandableRow.mTitleType);
			
			row.setData(data);
			mContentLayout.addView(row);
			mExpandableRowList.add(row);
		}
	}
	
	//************************************************************************************************************//
	/*
	 * phương thức khỏi taoh dòng
	 */
	public ExpandableRow makeRow(FAQData data) {
		ExpandableRow row = new ExpandableRow(this.getContext(), mWidthUI);
		final ExpandableRow expandableRow = row;
		expandableRow.setData(data);
		// If a row is open, it is collapsed first and this row is remembered as waiting;
		// notifyHideTextFinish expands it later. If no row is open, this row expands at once.
		expandableRow.notifySelected = new Runnable() {
			@Override
			public void run() {
				
				if(mExpandableIRowSelected != null) {;
					
					mExpandableRowWaiting = expandableRow;
					mExpandableIRowSelected.hideTextContent();					
				} else {
					
					mExpandableIRowSelected = expandableRow;
					int height = calculationHeightContent(expandableRow);					
					mExpandableIRowSelected.showTextContent(height);
					
				}
			}
		};
		
		// Collapses the open row and clears the selection; with no waiting row set, the
		// hide-finish callback expands nothing.
		expandableRow.notifyUnSelected = new Runnable() {
			@Override
			public void run() {
				
				if(mExpandableIRowSelected != null) {
					
					mExpandableIRowSelected.hideTextContent();
					mExpandableIRowSelected = null;
					
				}				
			}
		};
				
				// Runs after a row finishes expanding: clears any waiting row and scrolls the
				// selected row to the top.
				expandableRow.notifyShowTextFinish = new Runnable() {
			@Override
			public void run() {
				
				if(mExpandableRowWaiting != null) {

					mExpandableRowWaiting = null;
				}
						
				scrollTop(mExpandableIRowSelected.mPosition);	
				
			}
		};
		
		// After the old row finishes collapsing, the waiting row becomes selected and expands. The
		// waiting field is cleared only later, in notifyShowTextFinish.
		expandableRow.notifyHideTextFinish = new Runnable() {
			@Override
			public void run() {
				
				if(mExpandableRowWaiting != null) {

					mExpandableIRowSelected = mExpandableRowWaiting;					
					int height = calculationHeightContent(mExpandableIRowSelected);					
					mExpandableIRowSelected.showTextContent(height);			
					
				}				
			}
		};
		
		return row;
	}
	
	
	
	/*
	 * phương thức làm cuộn danh sách từ vị trí bên dưới lên vị trí bên trên
	 */
	private void scrollTop(int index) {
        // Scrolls smoothly so the row's top edge lines up with the top of the viewport.
        ExpandableRow row = mExpandableRowList.get(index);        
        this.smoothScrollTo(row.getLeft(), row.getTop());
	}
	
	/*
	 * phương thức tính toán chiều cao của rows
	 */
	private int calculationHeightContent(ExpandableRow row)
	{
		
		// Heights come from getHeight, so they are zero until the rows have been laid out.
		int currentHeightRow = mExpandableRowList.get(row.mPosition).getHeight();
		
		int prePos1 = row.mPosition - 1;//index row truoc 1 hang
		int prePos2 = row.mPosition - 2;//index row truoc 2 hang
		int prePos3 = row.mPosition - 3;//index row truoc 3 hang
		
		// Sums the chosen row and up to three neighbours. It uses rows that follow when there are
		// enough, and otherwise shifts the window onto rows that come before. With 10 rows:
		// position 2 uses rows 2 to 5, position 6 uses rows 5 to 8, and position 9 uses rows 6 to
		// 9.
		if(row.mPosition < mFAQList.size() - 4) {
			
			currentHeightRow += mExpandableRowList.get(row.mPosition + 1).getHeight();
			currentHeightRow += mExpandableRowList.get(row.mPosition + 2).getHeight();
			currentHeightRow += mExpandableRowList.get(row.mPosition + 3).getHeight();
			
		} else if(row.mPosition < mFAQList.size() - 3) {
			
			if(prePos1 >= 0) {
				currentHeightRow += mExpandableRowList.get(row.mPosition - 1).getHeight();
			}
			
			currentHeightRow += mExpandableRowList.get(row.mPosition + 1).getHeight();
			currentHeightRow += mExpandableRowList.get(row.mPosition + 2).getHeight();
			
		} else if(row.mPosition < mFAQList.size() - 2) {
			
			if(prePos1 >= 0) {
				currentHeightRow += mExpandableRowList.get(row.mPosition - 1).getHeight();
			}
			
			if(prePos2 >= 0) {
				currentHeightRow += mExpandableRowList.get(row.mPosition - 2).getHeight();
			}
			
			currentHeightRow += mExpandableRowList.get(row.mPosition + 1).getHeight();
			
		} else {
			
			if(prePos1 >= 0) {
				currentHeightRow += mExpandableRowList.get(row.mPosition - 1).getHeight();
			}
			
			if(prePos2 >= 0) {
				currentHeightRow += mExpandableRowList.get(row.mPosition - 2).getHeight();
			}
			
			if(prePos3 >= 0) {
				currentHeightRow += mExpandableRowList.get(row.mPosition - 3).getHeight();
			}			
		}
		
		// The space left for the expanded content. For example, a list height of 1000 with four
		// rows of 100 each gives 600; the result can be negative if the neighbours are taller than
		// the list.
		return mHeightUI - currentHeightRow;
	}
	
	//******************************************chặn sự kiện chạm khi dòng đang cuộn****************************************************//
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// While a row is scrolling, the list neither consumes drags nor intercepts them from its
		// children.
		if(ExpandableRow.isScrolling)
			return false;
		else
			return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ExpandableRow.isScrolling)
			return false;
		else
			return super.onInterceptTouchEvent(ev);	
	}
}
