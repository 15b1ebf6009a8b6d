package web.services.plagiarism.text_alignment.utils;

/**
 * Class lưu tọa độ của điểm xuất phát của mỗi chuỗi chung
 */
public class Coordinate {
    public int startSrcIndex, endSrcIndex, startSusIndex, endSusIndex;
    public int commonLength;

    public Coordinate(int x, int y, int commonLength) {
        this.commonLength = commonLength;

        this.endSrcIndex = x;
        this.endSusIndex = y;

        // End indexes are inclusive: end 9 with length 4 gives start 6, covering 6..9.
        this.startSrcIndex = this.endSrcIndex - this.commonLength + 1;
        this.startSusIndex = this.endSusIndex - this.commonLength + 1;
    }
}
