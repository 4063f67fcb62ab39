/*
 * Declares one protocol-buffer message, Record, with ten optional fields: strings at field numbers
 * 1, 3, 4, 5, 8 and 10, and 64-bit integers at 2, 6, 7 and 9. mergeFrom fills fields from a
 * reader, writeTo emits the non-null ones and computeSerializedSize totals their encoded size, so
 * all three must use the same field numbers and types.
 */
package com.elvefen.android.ads.internal;

import java.io.IOException;

public interface ProtoRecords {

    public static final class Record extends ProtoMessage<Record>
    {

        @Override
        public final ProtoParser mergeFrom(ProtoReader protoReader)
                throws IOException
        {
            do
            {
                int tag = protoReader.readTag();
                // Tags are the field number times 8 plus the wire type. String fields use type 2,
                // so field 1 is 10 and field 10 is 82; integer fields use type 0, so field 2 is 16
                // and field 9 is 72.
                switch (tag)
                {
                    default:
                        // Unknown tags go to parseUnknownField, and a false result ends reading
                        // with what has been read so far.
                        if (!parseUnknownField(protoReader, tag))
                            return this;
                        break;

                    case 0: // '\0'
                        // Tag 0 means the reader has no more input.
                        return this;

                    case 10: // '\n'
                        appId = protoReader.readString();
                        break;

                    case 16: // '\020'
                        // When a field repeats, the later value overwrites the earlier one.
                        timestampMicros = Long.valueOf(protoReader.readInt64());
                        break;

                    case 26: // '\032'
                        origin = protoReader.readString();
                        break;

                    case 34: // '"'
                        name = protoReader.readString();
                        break;

                    case 42: // '*'
                        label = protoReader.readString();
                        break;

                    case 48: // '0'
                        count = Long.valueOf(protoReader.readInt64());
                        break;

                    case 56: // '8'
                        durationMs = Long.valueOf(protoReader.readInt64());
                        break;

                    case 66: // 'B'
                        uri = protoReader.readString();
                        break;

                    case 72: // 'H'
                        rank = Long.valueOf(protoReader.readInt64());
                        break;

                    case 82: // 'R'
                        token = protoReader.readString();
                        break;
                }
            }
            while (true);
        }

        @Override
        public final void writeTo(ProtoWriter protoWriter)
                throws IOException
        {
            if (appId != null)
                protoWriter.writeString(1, appId);
            // Integer fields are boxed so that null can mean not set; an explicit zero is still
            // written.
            if (timestampMicros != null)
                protoWriter.writeInt64(2, timestampMicros.longValue());
            if (origin != null)
                protoWriter.writeString(3, origin);
            if (name != null)
                protoWriter.writeString(4, name);
            if (label != null)
                protoWriter.writeString(5, label);
            if (count != null)
                protoWriter.writeInt64(6, count.longValue());
            if (durationMs != null)
                protoWriter.writeInt64(7, durationMs.longValue());
            if (uri != null)
                protoWriter.writeString(8, uri);
            if (rank != null)
                protoWriter.writeInt64(9, rank.longValue());
            if (token != null)
                protoWriter.writeString(10, token);
            // The base class output follows the declared fields, and its size is the starting
            // total in computeSerializedSize.
            super.writeTo(protoWriter);
        }

        @Override
        protected final int computeSerializedSize()
        {
            int size = super.computeSerializedSize();
            if (appId != null)
                size += ProtoWriter.computeStringSize(1, appId);
            // Each term must mirror the matching write above; a mismatch between the two methods
            // makes the computed size differ from the bytes written.
            if (timestampMicros != null)
                size += ProtoWriter.computeInt64Size(2, timestampMicros.longValue());
            if (origin != null)
                size += ProtoWriter.computeStringSize(3, origin);
            if (name != null)
                size += ProtoWriter.computeStringSize(4, name);
            if (label != null)
                size += ProtoWriter.computeStringSize(5, label);
            if (count != null)
                size += ProtoWriter.computeInt64Size(6, count.longValue());
            if (durationMs != null)
                size += ProtoWriter.computeInt64Size(7, durationMs.longValue());
            if (uri != null)
                size += ProtoWriter.computeStringSize(8, uri);
            if (rank != null)
                size += ProtoWriter.computeInt64Size(9, rank.longValue());
            if (token != null)
                size += ProtoWriter.computeStringSize(10, token);
            return size;
        }

        public String appId;
        /**
         * The four Long fields share the same int64 read, write and size calls and differ only in
         * field number.
         */
        public Long timestampMicros;
        public String origin;
        public String name;
        public String label;
        public Long count;
        public Long durationMs;
        public String uri;
        public Long rank;
        public String token;

        public Record()
        {
            // A fresh Record has every field null, so writing it produces only the base class's
            // output.
            appId = null;
            timestampMicros = null;
            origin = null;
            name = null;
            label = null;
            count = null;
            durationMs = null;
            uri = null;
            rank = null;
            token = null;
            memoizedSize = -1;
        }
    }

}
