// Stand-in for the BoomMenu library's PiecePlaceEnum (not available here): how many buttons the
// menu holds; the order matches the bmb_piecePlaceEnum attribute values.
package com.nightonke.boommenu.Piece;

public enum PiecePlaceEnum {
    DOT_1(1),
    DOT_2_1(2),
    DOT_3_1(3),
    DOT_4_1(4),
    DOT_5_1(5),
    DOT_6_1(6);

    private final int pieceNumber;

    PiecePlaceEnum(int pieceNumber) {
        this.pieceNumber = pieceNumber;
    }

    public int pieceNumber() {
        return pieceNumber;
    }
}
