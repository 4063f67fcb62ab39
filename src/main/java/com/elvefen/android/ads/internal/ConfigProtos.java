/*
 * Declares three protocol-buffer message classes. Envelope nests a Priority as field 1 and a
 * Setting as field 2, Priority carries one small integer, and Setting carries five strings. Each
 * class reads with mergeFrom, writes with writeTo and sizes itself with computeSerializedSize. The
 * last two must cover the same fields with the same numbers, or the computed size will not match
 * the bytes written. A null field is omitted on write, so absent stays distinct from empty.
 */
package com.elvefen.android.ads.internal;

import java.io.IOException;

public interface ConfigProtos {

    public static final class Envelope extends ProtoMessage<Envelope>
    {

        public static Envelope parseFrom(byte[] bytes)
                throws ProtoParseException
        {
            // The full array length is passed, so every byte is parsed into a fresh Envelope.
            return ProtoParser.mergeFrom(new Envelope(), bytes, bytes.length);
        }

        @Override
        public final ProtoParser mergeFrom(ProtoReader protoReader)
                throws IOException
        {
            while (true)
            {
                // Each tag is the field number shifted left three bits plus the wire type. So 10
                // is field 1 and 18 is field 2, both length-delimited (wire type 2), and a tag of
                // 0 marks the end of input.
                int tag = protoReader.readTag();
                switch (tag)
                {
                    case 0: // '\0'
                        return this;

                    case 10: // '\n'
                        // An existing Priority is reused, so if field 1 appears twice, the second
                        // occurrence is merged into the first instead of replacing it.
                        if (config == null)
                            config = new Priority();
                        protoReader.readMessage(config);
                        break;

                    case 18: // '\022'
                        if (data == null)
                            data = new Setting();
                        protoReader.readMessage(data);
                        break;

                    default:
                        // Unrecognised tags go to parseUnknownField; if it returns false, parsing
                        // stops and the message is returned as read so far.
                        if (!parseUnknownField(protoReader, tag))
                            return this;
                        break;
                }
            }
        }

        @Override
        public final void writeTo(ProtoWriter protoWriter)
                throws IOException
        {
            // Fields are written in ascending field number, though reading does not depend on
            // order because mergeFrom switches on each tag.
            if (config != null)
                protoWriter.writeMessage(1, config);
            if (data != null)
                protoWriter.writeMessage(2, data);
            super.writeTo(protoWriter);
        }

        @Override
        protected final int computeSerializedSize()
        {
            // The total starts from the base class's share, matching writeTo, which also ends with
            // the base class's output.
            int size = super.computeSerializedSize();
            if (config != null)
                size += ProtoWriter.computeMessageSize(1, config);
            if (data != null)
                size += ProtoWriter.computeMessageSize(2, data);
            return size;
        }

        public Priority config;
        public Setting data;

        public Envelope()
        {
            memoizedSize = -1;
        }
    }


    public static final class Priority extends ProtoMessage<Priority>
    {

        @Override
        public final ProtoParser mergeFrom(ProtoReader protoReader)
                throws IOException
        {
            do
            {
                int tag = protoReader.readTag();
                switch (tag)
                {
                    default:
                        if (!parseUnknownField(protoReader, tag))
                            return this;
                        break;

                    case 0: // '\0'
                        return this;

                    // Tag 216 is field 27 with the varint wire type: 27 * 8 + 0 = 216.
                    case 216: // 'Ø'
                    {
                        // Only values 0..4 are accepted; others are ignored
                        int value = protoReader.readInt32();
                        // A value such as 7 is read and dropped, so priority keeps whatever it
                        // held before, which is null for a fresh message.
                        switch (value)
                        {
                            case 0: // '\0'
                            case 1: // '\001'
                            case 2: // '\002'
                            case 3: // '\003'
                            case 4: // '\004'
                                priority = Integer.valueOf(value);
                                break;
                        }
                        break;
                    }
                }
            }
            while (true);
        }

        @Override
        public final void writeTo(ProtoWriter protoWriter)
                throws IOException
        {
            if (priority != null)
                protoWriter.writeInt32(27, priority.intValue());
            super.writeTo(protoWriter);
        }

        @Override
        protected final int computeSerializedSize()
        {
            int size = super.computeSerializedSize();
            if (priority != null)
                size += ProtoWriter.computeInt32Size(27, priority.intValue());
            return size;
        }

        /**
         * Boxed so that null means the field was never set, which writeTo and
         * computeSerializedSize use to skip it.
         */
        public Integer priority;

        public Priority()
        {
            priority = null;
            memoizedSize = -1;
        }
    }


    public static final class Setting extends ProtoMessage<Setting>
    {

        @Override
        public final ProtoParser mergeFrom(ProtoReader protoReader)
                throws IOException
        {
            do
            {
                int tag = protoReader.readTag();
                // Tags 10, 18, 26, 34 and 42 are fields 1 to 5, each length-delimited. A repeated
                // field overwrites the earlier value, so the last occurrence wins.
                switch (tag)
                {
                    default:
                        if (!parseUnknownField(protoReader, tag))
                            return this;
                        break;

                    case 0: // '\0'
                        return this;

                    case 10: // '\n'
                        key = protoReader.readString();
                        break;

                    case 18: // '\022'
                        value = protoReader.readString();
                        break;

                    case 26: // '\032'
                        scope = protoReader.readString();
                        break;

                    case 34: // '"'
                        group = protoReader.readString();
                        break;

                    case 42: // '*'
                        origin = protoReader.readString();
                        break;
                }
            }
            while (true);
        }

        @Override
        public final void writeTo(ProtoWriter protoWriter)
                throws IOException
        {
            // The field numbers 1 to 5 here must equal those decoded from the tags in mergeFrom.
            if (key != null)
                protoWriter.writeString(1, key);
            if (value != null)
                protoWriter.writeString(2, value);
            if (scope != null)
                protoWriter.writeString(3, scope);
            if (group != null)
                protoWriter.writeString(4, group);
            if (origin != null)
                protoWriter.writeString(5, origin);
            super.writeTo(protoWriter);
        }

        @Override
        protected final int computeSerializedSize()
        {
            int size = super.computeSerializedSize();
            // Each size term pairs with one write in writeTo; adding a field to one method without
            // the other makes the size wrong.
            if (key != null)
                size += ProtoWriter.computeStringSize(1, key);
            if (value != null)
                size += ProtoWriter.computeStringSize(2, value);
            if (scope != null)
                size += ProtoWriter.computeStringSize(3, scope);
            if (group != null)
                size += ProtoWriter.computeStringSize(4, group);
            if (origin != null)
                size += ProtoWriter.computeStringSize(5, origin);
            return size;
        }

        public String key;
        public String value;
        public String scope;
        public String group;
        public String origin;

        public Setting()
        {
            key = null;
            value = null;
            scope = null;
            group = null;
            origin = null;
            memoizedSize = -1;
        }
    }

}
