// Stand-in for the Minecraft server internals (net.minecraft.network.PacketDataSerializer): var-int reads and writes
// over a Netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer {
    private final ByteBuf buf;

    public PacketDataSerializer(ByteBuf buf) {
        this.buf = buf;
    }

    public PacketDataSerializer d(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public PacketDataSerializer a(int[] values) {
        d(values.length);
        for (int value : values) {
            d(value);
        }
        return this;
    }

    /**
     * No length limit here; the server's reader throws once a var-int runs past five bytes, but
     * this loop keeps reading.
     */
    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public int[] readVarIntArray() {
        int[] values = new int[readVarInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readVarInt();
        }
        return values;
    }

    public boolean release() {
        return buf.release();
    }
}
