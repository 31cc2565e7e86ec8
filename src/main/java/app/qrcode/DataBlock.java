/*
 * Pairs a block's data bytes with its error-correction bytes; the constructor and getters keep the
 * caller's arrays, not copies.
 */
package app.qrcode;

/**
 * 数据块及其纠错码
 **/
public final class DataBlock {

    public final byte[] data;

    public final byte[] ecc;

    public DataBlock(byte[] data, byte[] ecc) {
        this.data = data;
        this.ecc = ecc;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getEcc() {
        return ecc;
    }
}
