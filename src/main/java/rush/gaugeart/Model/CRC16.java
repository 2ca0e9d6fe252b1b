/*
 * Computes a 16-bit CRC with polynomial 0x1021 and start value 0xFFFF, either bit by bit or
 * through a 256-entry table that the constructor fills before any lookup. Get_CRC16_ByLookup
 * carries the running value through Get_CRC16_ByteWise one byte at a time. Results are signed
 * shorts, so 0xFFFF reads as -1.
 */
package rush.gaugeart.Model;

import timber.log.Timber;

public class CRC16 {


    /**
     * Entry n holds the CRC contribution of byte value n with a zero start value.
     */
    private short LTbl[]= new short[256];
    public static final short CRC_Syndrome = (short)0xFFFF;


    /**
     * An empty array returns CRC_Syndrome unchanged; null throws NullPointerException.
     */
    public short Get_CRC16( byte[] DataArr)
    {
        byte[] TempArr= new byte[DataArr.length];
        byte TempData;
        short CRC_Out= CRC_Syndrome;

        System.arraycopy(DataArr, 0, TempArr, 0, DataArr.length);

        for (int i = 0; i <= (TempArr.length - 1); i++)
        {
            TempData= TempArr[i];
            for(byte j=0;j<8;j++)
            {
                // Bits are taken most significant first; when the data bit differs from the CRC's
                // top bit, the shifted register is XORed with 0x1021.
                if(((TempData&0xFF & (byte)0x80)>0)^((CRC_Out&0x8000)>>8)>0)
                    CRC_Out= (short)( (CRC_Out<<1 & 0x0000FFFF) ^ 0x00001021);
                else
                    CRC_Out= (short)((CRC_Out<<1) & 0x0000FFFF);
                TempData=(byte)(TempData<<1);
            }
        }

        return CRC_Out;
    }

    public short Get_CRC16_ByLookup( byte[] DataArr)
    {
        short CRC_Out=CRC_Syndrome;
        for(int m=0; m < DataArr.length; m++)
        {
            CRC_Out= Get_CRC16_ByteWise( DataArr[m], CRC_Out);
        }
        return CRC_Out;
    }

    /**
     * The input byte is XORed with the CRC's high byte to pick a table entry, and the low byte
     * moves up. Example: start 0xFFFF with input 0x00 gives index 0xFF, and LTbl[255] is 0x1EF0,
     * so the result is 0xFF00 ^ 0x1EF0 = 0xE1F0.
     */
    public short Get_CRC16_ByteWise( short AInByte, short ACRCIn16bit) {

        return (short)(  ( (ACRCIn16bit<<8)&0xFF00 ) ^ LTbl[  ((short)(( AInByte&0x00FF ) ^ (ACRCIn16bit>>8 ))&0x00FF)  ]);
    }

    private void InitLookUpTbl()
    {
        short lcrc;

        // Each value XORs one fixed term per set index bit, e.g. LTbl[3] = 0x1021 ^ 0x2042 =
        // 0x3063.
        for(short i=0; i < 256; i++)
        {
            lcrc=0;
            if( (i&1)!=0 )	{ lcrc= (short)0x1021; }
            if( (i&2)!=0 )	{ lcrc^= (short)0x2042; }
            if( (i&4)!=0 )	{ lcrc^= (short)0x4084; }
            if( (i&8)!=0 )	{ lcrc^= (short)0x8108; }

            if( (i&16)!=0)	{ lcrc^= (short)0x1231; }
            if( (i&32)!=0)	{ lcrc^= (short)0x2462; }
            if( (i&64)!=0)	{ lcrc^= (short)0x48C4; }
            if( (i&128)!=0)	{ lcrc^= (short)0x9188; }
            LTbl[i] = lcrc;

        }
    }

    public CRC16() {

        InitLookUpTbl();
    }



    public void Do_Test()
    {
        byte[] TempArr0= new byte[2];
        byte[] TempArr1= new byte[3];
        byte[] TempArr2= new byte[4];
        byte[] TempArr3= new byte[6];

        TempArr0[0]= 0; TempArr0[1]= 0;
        new CRC16().Get_CRC16(TempArr0);

        TempArr1[0]= 0; TempArr1[1]= 0; TempArr1[2]= 0;
        new CRC16().Get_CRC16(TempArr1);

        TempArr2[0]=(byte) 0xAB; TempArr2[1]=(byte) 0xCD; TempArr2[2]=(byte) 0xEF; TempArr2[3]=    1;
        new CRC16().Get_CRC16(TempArr2);

        TempArr3[0]=    20;
        TempArr3[1]=    86;
        TempArr3[2]=(byte) 0xF8;
        TempArr3[3]=(byte) 0x9A;
        TempArr3[4]=    0;
        TempArr3[5]=    1;
        new CRC16().Get_CRC16(TempArr3);
    }

    public short MakeCRCStuffArray( byte[] _DataArr)
    {
        CRC16 LcCRC;

        long TimeStartCRCopTest, TimeStopCRCopTest;

        TimeStartCRCopTest=System.currentTimeMillis();

        byte[] TempArr = new byte[_DataArr.length];
        System.arraycopy(_DataArr,0, TempArr,0, _DataArr.length);

        // Zeroes positions 3, 7, 11 and so on in the copy; for 8 bytes, bytes 3 and 7 are cleared.
        int i=3;
        while(i <= (TempArr.length - 1) )
        {
            TempArr[i]= 0;
            i+=4;
        }

        LcCRC = new CRC16();
        short CRC_lookup_StuffArr= LcCRC.Get_CRC16_ByLookup( TempArr);

        TimeStopCRCopTest = System.currentTimeMillis();

        // Integer division of milliseconds by 1000 logs 0 for any run under one second.
        Timber.d("CRC for stuffed array time (s): " + (TimeStopCRCopTest - TimeStartCRCopTest) / 1000 );

        return CRC_lookup_StuffArr;
    }
}
