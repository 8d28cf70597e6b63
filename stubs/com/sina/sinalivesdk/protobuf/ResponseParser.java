// Stands in for the Weibo live IM SDK's message parser (com.sina.sinalivesdk.protobuf.ResponseParser).
// Kind: working replacement. A message on the wire is
//   varint header length, header bytes, varint body length, body bytes.
// The header holds protobuf varint fields 1 type, 2 proto, 3 flag, 4 sequence id, 5 tid, 6 previous tid,
// 7 request tid, 8 target uid, 9 sync version (unknown fields are skipped). A protobuf body (proto 1) holds
// protobuf fields keyed by field number, numbering from 0: varint and fixed64 give Long, fixed32 Integer,
// length-delimited byte[]; a number that repeats gives Object[] in order, and field 0 of a pipeline
// container is always Object[] (its messages). Any other body is UTF-8 JSON text.
package com.sina.sinalivesdk.protobuf;

import com.sina.sinalivesdk.refactor.messages.ResponseHeader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ResponseParser {
    private ResponseParser() {
    }

    public static ResponseHeader parseHeader(CodedInputStream input) throws ProtocolBufferException {
        CodedInputStream header = CodedInputStream.newInstance(input.readRawBytes(readLength(input)));
        long[] values = new long[10];
        int tag;
        while ((tag = header.readTag()) != 0) {
            int number = tag >>> 3;
            Object value = readValue(header, tag & 7);
            if (number >= 1 && number <= 9 && value instanceof Number) {
                values[number] = ((Number) value).longValue();
            }
        }
        return new ResponseHeader((int) values[1], (int) values[2], (int) values[3], values[4], values[5], values[6],
                values[7], values[8], values[9]);
    }

    /** Reads the body that follows the header; a JSON body comes back as its text under key 0. */
    public static HashMap<Integer, Object> parseBody(CodedInputStream input, ResponseHeader header)
            throws ProtocolBufferException {
        byte[] bytes = input.readRawBytes(readLength(input));
        HashMap<Integer, Object> result = new HashMap<>();
        if (!header.isProtoBuf()) {
            result.put(0, new String(bytes, StandardCharsets.UTF_8));
            return result;
        }
        CodedInputStream body = CodedInputStream.newInstance(bytes);
        Map<Integer, List<Object>> fields = new LinkedHashMap<>();
        int tag;
        while ((tag = body.readTag()) != 0) {
            int number = tag >>> 3;
            List<Object> values = fields.get(number);
            if (values == null) {
                values = new ArrayList<>(1);
                fields.put(number, values);
            }
            values.add(readValue(body, tag & 7));
        }
        for (Map.Entry<Integer, List<Object>> e : fields.entrySet()) {
            List<Object> values = e.getValue();
            boolean array = values.size() > 1 || (e.getKey() == 0 && header.isPipeLine());
            result.put(e.getKey(), array ? values.toArray() : values.get(0));
        }
        if (header.isPipeLine() && !result.containsKey(0)) {
            result.put(0, new Object[0]);
        }
        return result;
    }

    /** Reads the body that follows the header as UTF-8 text. */
    public static String getJosnString(CodedInputStream input, ResponseHeader header) throws ProtocolBufferException {
        return new String(input.readRawBytes(readLength(input)), StandardCharsets.UTF_8);
    }

    private static int readLength(CodedInputStream input) throws ProtocolBufferException {
        int length = input.readRawVarint32();
        if (length < 0) {
            throw new ProtocolBufferException("negative length " + length);
        }
        return length;
    }

    private static Object readValue(CodedInputStream input, int wireType) throws ProtocolBufferException {
        switch (wireType) {
            case 0:
                return input.readRawVarint64();
            case 1:
                return input.readRawLittleEndian64();
            case 2:
                return input.readRawBytes(readLength(input));
            case 5:
                return input.readRawLittleEndian32();
            default:
                throw new ProtocolBufferException("invalid wire type " + wireType);
        }
    }
}
