/*
 * Pairs a block of setting bytes with the address it targets; the array reference is stored and
 * returned as given, not copied.
 */
package rush.gaugeart.Model;

public class EEPROMSettings {
	byte[] SettingBytes;
	int Address;
	
	public EEPROMSettings(byte[] aSettingBytes, int aAddress)
	{
		SettingBytes = aSettingBytes;
		Address = aAddress;
	}
	

	
	public byte[] getSettingBytes() {
		return SettingBytes;
	}
	
	public void setSettingBytes(byte[] settingBytes) {
		SettingBytes = settingBytes;
	}
	
	public int getAddress() {
		return Address;
	}
	
	public void setAddress(int aAddress) {
		Address = aAddress;
	}

}
