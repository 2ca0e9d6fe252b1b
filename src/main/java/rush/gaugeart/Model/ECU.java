/*
 * Gson-filled description of one ECU and its calculation list. LoadCalcsFromJSONString parses the
 * list from separate JSON text and checks it against CurrentConfig's CALC_TYPE and UNIT_STRING
 * length limits; the combined-length limit is checked only in CurrentConfig.Initialize.
 */
package rush.gaugeart.Model;

import com.google.gson.Gson;

public class ECU {

	private String ECU;
	private int BAUD;
	private int ID_LENGTH;
	private String JSON_FILE;
	private String START_BYTE ;
	private Calculation[] Calculations;


	public void LoadCalcsFromJSONString(String aJsonStr) throws Exception {
		final Gson gson = new Gson();
		Calculations = gson.fromJson(aJsonStr, Calculation[].class );

		for (int i = 0; i < Calculations.length; i++){
			String calc_Type_Original = Calculations[i].getCALC_TYPE();
			int len = calc_Type_Original.length();
			if (len >= CurrentConfig.SIZ_CALC_NAME)
			{
				String strException =  "CALC_TYPE field too long for ecu: " + ECU + ", Calculation: " + calc_Type_Original;
				throw new Exception(strException);
			}

			String unit_string_Original = Calculations[i].getUNIT_STRING();
			if (unit_string_Original.length() >= CurrentConfig.SIZ_UNIT_STRING)
			{
				String strException =  "UNIT_STRING field too long for ecu: " + ECU + ", Calculation: " + calc_Type_Original;
				throw new Exception(strException);
			}

		}
	}

	public String getECU() {
		return ECU;
	}

	public int getBAUD() {
		return BAUD;
	}

	public int getID_LENGTH() {
		return ID_LENGTH;
	}

	public String getJSON_FILE() {
		return JSON_FILE;
	}

	public byte getSTART_BYTE() {
		// Integer.decode accepts 0x, # and leading-zero octal forms as well as decimal; only the
		// low 8 bits are kept, so 0x1A5 becomes 0xA5.
		int i = Integer.decode(START_BYTE).intValue();
		byte b = (byte) (i & 0xff);
		return b;
	}

	public Calculation[] getCalcArray() {
		// Returns a copy of the array, so callers cannot replace its entries, though the
		// Calculation objects themselves are shared.
		return Calculations.clone();
	}

	/**
	 * Returns the RECORD_ID of the first CALC_TYPE match (ignoring case), or 0 when none matches.
	 */
	public int getCalcRecordIndex(String aCalcType){

		int i;
		int ret = 0;

		for (i = 0; i<Calculations.length; i++){
			if (Calculations[i].getCALC_TYPE().equalsIgnoreCase(aCalcType))
			{
				ret = Calculations[i].getRECORD_ID();
				break;
			}
		}
		return ret;
	}
}
