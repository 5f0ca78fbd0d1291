/*
 * Builds and parses the hex-string frames exchanged with the device. buildCommand pads the payload
 * to whole 8-byte blocks and appends an XOR checksum. When the key index is 01 it DES-encrypts
 * through DesCipher, then wraps the result as 02, length, key index, body, additive sum, 03.
 * parseResponse strips the framing, decrypts if needed, rebuilds the frame with buildCommand to
 * compare against what arrived, and reads the first data byte as a result code. Both report
 * through ProtocolResult.
 */
package com.calribex.bluetoothcontrol.util;

import android.text.TextUtils;

public class CommandCodec {
    /**
     * When false, a frame whose rebuilt form differs from the received one is still accepted; only
     * true turns that mismatch into a failure.
     */
    public static boolean strictCheck = false;

    public static ProtocolResult parseResponse(String response) {
        ProtocolResult protocolResult = new ProtocolResult(false);
        try {
            response = response.replace(" ", "");
            //去掉标志位
            if (response.startsWith("02") && response.endsWith("03")) {

            } else if (response.endsWith("0D0A")) {
                // A frame ending in CR LF (0D0A) has those two bytes cut before the remaining
                // characters are parsed.
                response = response.substring(0, response.length() - 4);
            } else {
                protocolResult.setErrorMessage("");
                return protocolResult;
            }
            // length byte, must be valid hex
            Integer.parseInt(response.substring(2, 4), 16);
            // Character layout: 0-1 start byte, 2-3 length, 4-5 key index, then the body, and the
            // last four characters are the additive sum and end byte. Key index 01 means the body
            // is encrypted, so it is decrypted and the index replaced by 00, which keeps the
            // rebuild below from encrypting again.
            if (response.substring(4, 6).equalsIgnoreCase("01")) {
                String body = response.substring(6, response.length() - 4);
                String decrypted = DesCipher.decrypt(body, "KEY_PLACEHOLDER");
                response = response.substring(0, 4) + "00" + decrypted + response.substring(response.length() - 4, response.length());
            }
            String cmd = response.substring(6, 8);

            String data = "";
            try {
                // Data runs from after the command byte up to, but not including, the XOR
                // checksum, sum and end byte (six characters). A frame too short leaves data
                // empty, which then fails in the rebuild or the result-code parse.
                data = response.substring(8, response.length() - 6);
            } catch (Exception ex) {

            }

            // Received data already includes its padding, so the rebuild adds none and should
            // reproduce the frame up to the sum byte. equalsIgnoreCase is needed because toHex
            // gives lowercase digits while DesCipher gives uppercase.
            ProtocolResult rebuilt = buildCommand(cmd, data, response.substring(4, 6));
            String beforeChecksum = rebuilt.getData();
            if (beforeChecksum.length() < 4 || response.length() < 4) {
                protocolResult.isSuccess();
                protocolResult.setErrorMessage("\u8fd4\u56de\u6570\u636e\u6709\u8bef");
                return protocolResult;
            } else if (!response.substring(0, response.length() - 4).equalsIgnoreCase(beforeChecksum.substring(0, beforeChecksum.length() - 4))) {
                if (strictCheck) {
                    protocolResult.isSuccess();
                    protocolResult.setErrorMessage("\u8fd4\u56de\u6570\u636e\u6709\u8bef");
                    return protocolResult;
                }
            }

            // 数据的第一个字节为处理结果，0为操作成功
            int handleResult = Integer.parseInt(data.substring(0, 2), 16);
            // The first data byte is the result code. Only 0 sets success, returning command plus
            // data with padding included; every other code leaves success false.
            switch (handleResult) {
                case 0:
                    protocolResult.setSuccess(true);
                    protocolResult.setData(cmd + data);
                    break;
                case 1:
                    protocolResult.setErrorMessage("");
                    break;
                case 2:
                    protocolResult.setErrorMessage("");
                    break;
                case 3:
                    protocolResult.setErrorMessage("");
                    break;
                default:
                    protocolResult.setErrorMessage("\u5e94\u7b54\u4f4d\u4e0d\u6b63\u786e" + handleResult);
                    break;
            }


        } catch (Exception ex) {
            // Any parse, decrypt or index error ends as a plain failure rather than propagating.
            protocolResult.setSuccess(false);
            protocolResult.setErrorMessage("");
        }
        return protocolResult;
    }


    /**
     * 生成命令
     *
     * @param cmd     命令
     * @param data    数据
     * @param softKey 加密序号
     */
    public static ProtocolResult buildCommand(String cmd, String data, String softKey) {
        ProtocolResult result = new ProtocolResult(false);

        // cmd must be exactly two hex characters, and data a non-empty hex string of even length.
        if (TextUtils.isEmpty(cmd) || TextUtils.isEmpty(data.trim()) || cmd.length() != 2 || data.length() % 2 != 0) {
            result.setErrorMessage("\u547d\u4ee4\u6216\u6570\u636e\u4e0d\u6b63\u786e");
        } else {
            StringBuilder padded = new StringBuilder(data);
            int checksum = Integer.parseInt(cmd, 16);
            int length = data.length() / 2 + 2;
            // Pads so that command, data and XOR checksum fill whole 8-byte DES blocks. Example:
            // cmd 10 and data 00 give length 3 and fillZero 5, so data is padded to six zero
            // bytes.
            int fillZero = 8 - length % 8;
            if (fillZero != 8) {
                for (int indexZero = 0; indexZero < fillZero; indexZero++) {
                    padded.append("00");
                }
            }
            byte[] bytes = padded.toString().getBytes();

            // XORs every padded data byte into the command byte, so the result stays within one
            // byte; in the example 0x10 stays 0x10.
            for (int i = 0; i < bytes.length; i = i + 2) {
                checksum ^= Integer.parseInt(new String(bytes, i, 2), 16);
            }

            StringBuilder command = new StringBuilder(cmd);
            command.append(padded.toString());
            command.append(toHex(checksum));

            String encryptData = command.toString();
            if (softKey.equalsIgnoreCase("01")) {
                encryptData = DesCipher.encryptToHex(encryptData.toUpperCase(), "KEY_PLACEHOLDER");

            }
            // The trailing sum adds the key index and every byte of the body, encrypted or not,
            // keeping only the low 8 bits. In the example with key 00: 0x10 + 0x10 = 0x20.
            int checkSum = Integer.parseInt(softKey, 16);
            byte[] check = encryptData.getBytes();
            for (int k = 0; k < check.length; k = k + 2) {
                checkSum += Integer.parseInt(new String(check, k, 2), 16);

            }


            result.setSuccess(true);
            // The length field is padded data bytes plus four, so six padded bytes give 0a and the
            // example frame is 020a00 1000000000000010 20 03.
            result.setData("02" + toHex(padded.length() / 2 + 4) + softKey + encryptData + toHex(checkSum & 0x00ff) + "03");
        }
        return result;
    }

    /**
     * Pads to at least two lowercase hex digits; values above 0xff give more than two.
     */
    public static String toHex(int value) {
        String hex = Integer.toHexString(value);
        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Reads pairs of hex characters into bytes. An odd-length string throws when the last pair
     * runs past the end.
     */
    public static byte[] hexToBytes(String hex) {

        byte[] bytes = hex.getBytes();
        byte[] result = new byte[bytes.length / 2];
        for (int i = 0; i < bytes.length; i = i + 2) {
            result[i / 2] = (byte) Integer.parseInt(new String(bytes, i, 2), 16);

        }
        return result;
    }


}
