/*
 * Decodes standard Base64 text into bytes and ignores any character outside the alphabet, so '='
 * padding and whitespace are skipped. All the work happens in one buffer the size of the input:
 * valid characters are compacted to its front, decoded in place, and the used prefix is copied
 * out.
 */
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
    	byte[] buffer = new byte[string.length()];
    	
    	//步骤1：计算解码所需的字符个数，并复制所有合法的Base64字符
    	int charCount = 0;
    	for(int i = 0; i < string.length(); ++i) {
    		//字符可能大于等于128，需先检查范围再查表
    		char c = string.charAt(i);
    		if(c < 128 && decodeTable[c] != -1) buffer[charCount++] = (byte)c;
    	}
    	
    	//步骤2：遍历base64字符串，每次从decodeTable映射值中取4个，解码为3个
    	int readIndex, writeIndex;
    	// Rounds down to a multiple of 4, so 7 valid characters give 4. In-place decoding works
    	// because each group writes 3 bytes at or behind the 4 it reads.
    	int fullGroupsLength = charCount & ~3;
    	for(readIndex = 0, writeIndex = 0; readIndex < fullGroupsLength; readIndex += 4, writeIndex += 3) {
    		byte a = decodeTable[buffer[readIndex]];
    		byte b = decodeTable[buffer[readIndex + 1]];
    		byte c = decodeTable[buffer[readIndex + 2]];
    		byte d = decodeTable[buffer[readIndex + 3]];
    		
    		// For "TWFu" the values 19, 22, 5 and 46 give the bytes 77, 97 and 110.
    		buffer[writeIndex] = (byte)(a << 2 | b >> 4);
    		buffer[writeIndex + 1] = (byte)(b << 4 | c >> 2);
    		buffer[writeIndex + 2] = (byte)(c << 6 | d);
    	}
    	
    	//步骤3：处理末尾不足4个的字符（按已复制的合法字符位置读取）
    	switch(charCount % 4) {
    	case 0:
    		break;
    	case 3:
    		byte a = decodeTable[buffer[fullGroupsLength]];
    		byte b = decodeTable[buffer[fullGroupsLength + 1]];
    		byte c = decodeTable[buffer[fullGroupsLength + 2]];
    		
    		buffer[writeIndex] = (byte)(a << 2 | b >> 4);
    		buffer[writeIndex + 1] = (byte)(b << 4 | c >> 2);
    		writeIndex += 2;
    		break;
    	case 2:
    		byte a2 = decodeTable[buffer[fullGroupsLength]];
    		byte b2 = decodeTable[buffer[fullGroupsLength + 1]];
    		
    		buffer[writeIndex] = (byte)(a2 << 2 | b2 >> 4);
    		++writeIndex;
    		break;
    	}
    	
		return Arrays.copyOf(buffer, writeIndex);
    }
}
