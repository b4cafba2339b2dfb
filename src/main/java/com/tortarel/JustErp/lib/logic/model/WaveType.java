/*
 * Pick wave kinds, each with an integer code. valueOf(int) maps a code back to a constant, and
 * getWaveTypeName turns a code into a display label through that lookup.
 */
package com.tortarel.JustErp.lib.logic.model;

public enum WaveType {
	Single(1),
	Multiple(2),
	Return(5),
	Door(6),
	Pack(7),
	Group(9),
	Add(8),
	PickPick(10),
	OrderPick(101);

	
	
	private int value;
	
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	

	WaveType(int value) {
		this.value = value;
	}

	/**
	 * Codes without a case, including 101 for OrderPick, return Single; for example, valueOf(101)
	 * gives Single, whose getValue is 1.
	 */
	public static WaveType valueOf(int value) {		
		switch (value) {
		case 1:			
			 return Single;
		case 2:
			 return Multiple;
	    case 5:
	    	 return Return;
		case 6:
			 return Door;
		case 7:
			 return Pack;
		case 9:
			return Group;
		case 8:
			return Add;
		case 10:
			return PickPick;
		default:
			return Single;
		}
	}

	/**
	 * valueOf never returns OrderPick, and each of the other eight constants has a label, so the
	 * result is never empty; an unknown id such as 3 gets Single's label.
	 */
	public static String getWaveTypeName(int id) {
		String pickTypeName = "";
		WaveType waveTypeE = WaveType.valueOf(id);
		switch (waveTypeE) {
		case Single:
			pickTypeName = "一单一货";
			break;
		case Multiple:
			pickTypeName = "一单多货";
			break;
		case Door:
			pickTypeName = "现场取货或大订单";
			break;
		case Pack:
			pickTypeName = "整箱拣";
			break;
		case Group:
			pickTypeName = "组团拣";
			break;
		case Add:
			pickTypeName = "补货";
			break;
		case PickPick:
			pickTypeName = "二次分拣";
			break;
		case Return:
			pickTypeName = "采购退货";
			break;
		default:
		}
		return pickTypeName;
	}

}
