/**
 * Declares only int constants; as interface fields they are implicitly public, static and final,
 * so an implementing class can use the names unqualified.
 */
public interface Listener {
	/**
	 * Several names share a value, such as CODE_1, CODE_4, CODE_20 and CODE_30 at 0 and CODE_2,
	 * CODE_21 and CODE_34 at 1, so one switch cannot use two such names as cases.
	 */
	public final int CODE_1 = 0;
	public final int CODE_2 = 1;
	public final int CODE_3 = 4;
	public final int CODE_4 = 0;
	/**
	 * CODE_5 through CODE_12 run 111 to 118, each one above the last.
	 */
	public final int CODE_5 = -1 + 112;
	public final int CODE_6 = -1 + 113;
	public final int CODE_7 = CODE_5 + 2;
	public final int CODE_8 = CODE_5 + 3;
	public final int CODE_9 = CODE_5 + 4;
	public final int CODE_10 = 116;
	public final int CODE_11 = CODE_10 + 1;
	public final int CODE_12 = 118;
	public final int CODE_13 = 40;
	public final int CODE_14 = 105 + 95;
	/**
	 * CODE_15 to CODE_18 are 90 to 93; CODE_14 is 200, CODE_19 is 71 and CODE_26 is 99.
	 */
	public final int CODE_15 = 90;
	public final int CODE_16 = CODE_15 + 1;
	public final int CODE_17 = CODE_15 + 2;
	public final int CODE_18 = CODE_15 + 3;
	public final int CODE_19 = CODE_13 + 10 + 21;
	public final int CODE_20 = 0;
	public final int CODE_21 = 1;
	public final int CODE_22 = 2;
	public final int CODE_23 = 3;
	public final int CODE_24 = 4;
	public final int CODE_25 = 7 * 2;
	public final int CODE_26 = 17 + 9 * 8 + 10;
	public final int CODE_27 = 16;
	public final int CODE_28 = 19;
	public final int CODE_29 = CODE_28 + 1;
	public final int CODE_30 = 0;
	public final int CODE_31 = 1;
	public final int CODE_32 = 2;
	public final int CODE_33 = 3;
	public final int CODE_34 = 1;
	public final int CODE_35 = 2;
	public final int CODE_36 = 3;
	/**
	 * CODE_37 is 45, and CODE_38 through CODE_45 follow as 46 to 53.
	 */
	public final int CODE_37 = 10 * 4 + 5;
	public final int CODE_38 = CODE_37 + 1;
	public final int CODE_39 = CODE_37 + 2;
	public final int CODE_40 = CODE_37 + 3;
	public final int CODE_41 = CODE_40 + 1;
	public final int CODE_42 = CODE_40 + 2;
	public final int CODE_43 = CODE_40 + 3;
	public final int CODE_44 = CODE_40 + 4;
	public final int CODE_45 = CODE_40 + 5;
	public final int CODE_46 = 6;
	public final int CODE_47 = 2 * 2;
	public final int CODE_48 = 1;
	public final int CODE_49 = 2;
	public final int CODE_50 = 3;
	public final int CODE_51 = 4; 
	 
	public final int CODE_52 = 2;
	public final int CODE_53 = CODE_52 + 1;	
	public final int CODE_54 = 6;
	public final int CODE_55 = 7;
    
}
