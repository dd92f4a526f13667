package com.jalnedex.security;

import android.annotation.SuppressLint;

import java.util.Arrays;

@SuppressLint("NewApi")
public class Base64Decoder {
	private static final byte[] decodeTable = new byte[128];

    static {
        int i;
        for (i = 0; i < 128; ++i) decodeTable[i] = (byte)-1;
        for (i = 'A'; i <= 'Z'; ++i) decodeTable[i] = (byte)(i - 'A');
        for (i = 'a'; i <= 'z'; ++i) decodeTable[i] = (byte)(i - 'a' + 26);
        for (i = '0'; i <= '9'; ++i) decodeTable[i] = (byte)(i - '0' + 52);
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

    public static byte[] decode(String string) {
    	byte[] array = new byte[string.length()];
    	
    	//步骤1：计算解码所需的字符个数，并复制所有合法的Base64字符
    	int sixBits = 0;
    	for(int i = 0; i < string.length(); ++i) {
    		//字符可能大于等于128，需先检查范围再查表
    		char c = string.charAt(i);
    		if(c < 128 && decodeTable[c] != -1) array[sixBits++] = (byte)c;
    	}
    	
    	//步骤2：遍历base64字符串，每次从decodeTable映射值中取4个，解码为3个
    	int base64Data, decodeData;
    	int stringLen = sixBits & ~3;
    	for(base64Data = 0, decodeData = 0; base64Data < stringLen; base64Data += 4, decodeData += 3) {
    		byte a = decodeTable[array[base64Data]];
    		byte b = decodeTable[array[base64Data + 1]];
    		byte c = decodeTable[array[base64Data + 2]];
    		byte d = decodeTable[array[base64Data + 3]];
    		
    		array[decodeData] = (byte)(a << 2 | b >> 4);
    		array[decodeData + 1] = (byte)(b << 4 | c >> 2);
    		array[decodeData + 2] = (byte)(c << 6 | d);
    	}
    	
    	//步骤3：处理末尾不足4个的字符（按已复制的合法字符位置读取）
    	switch(sixBits % 4) {
    	case 0:
    		break;
    	case 3:
    		byte a = decodeTable[array[stringLen]];
    		byte b = decodeTable[array[stringLen + 1]];
    		byte c = decodeTable[array[stringLen + 2]];
    		
    		array[decodeData] = (byte)(a << 2 | b >> 4);
    		array[decodeData + 1] = (byte)(b << 4 | c >> 2);
    		decodeData += 2;
    		break;
    	case 2:
    		byte a2 = decodeTable[array[stringLen]];
    		byte b2 = decodeTable[array[stringLen + 1]];
    		
    		array[decodeData] = (byte)(a2 << 2 | b2 >> 4);
    		++decodeData;
    		break;
    	}
    	
		return Arrays.copyOf(array, decodeData);
    }
}
