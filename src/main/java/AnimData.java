import java.io.DataInputStream;

/**
 * 动画数据（.ani）
 *
 * Format, big-endian as DataInputStream reads it: a byte image count and that many image names
 * (writeUTF, under /npc/); a short clip count and per clip five shorts [image index, srcX, srcY,
 * width, height]; a short frame count and per frame a byte piece count and per piece three shorts
 * [clip, dx, dy]; a short animation count and per animation a byte length and that many short
 * frame indices.
 * A stream that is missing or cut short is only reported, as ResourceArchive does.
 */
public final class AnimData {

    public int count;
    public String names[];
    public int clipCount;
    public int clips[][];
    public int frameCount;
    public int framePieceCounts[];
    public int framePieces[][][];
    public int animationCount;
    public int sequences[][];

    public final void load(DataInputStream in) {
        try {
            count = in.readByte();
            names = new String[count];
            for (int i = 0; i < count; i++) {
                names[i] = in.readUTF();
            }
            clipCount = in.readShort();
            clips = new int[clipCount][5];
            for (int i = 0; i < clipCount; i++) {
                for (int j = 0; j < 5; j++) {
                    clips[i][j] = in.readShort();
                }
            }
            frameCount = in.readShort();
            framePieceCounts = new int[frameCount];
            framePieces = new int[frameCount][][];
            for (int i = 0; i < frameCount; i++) {
                framePieceCounts[i] = in.readByte();
                framePieces[i] = new int[framePieceCounts[i]][3];
                for (int j = 0; j < framePieceCounts[i]; j++) {
                    for (int k = 0; k < 3; k++) {
                        framePieces[i][j][k] = in.readShort();
                    }
                }
            }
            animationCount = in.readShort();
            sequences = new int[animationCount][];
            for (int i = 0; i < animationCount; i++) {
                sequences[i] = new int[in.readByte()];
                for (int j = 0; j < sequences[i].length; j++) {
                    sequences[i][j] = in.readShort();
                }
            }
        } catch (Exception e) {
            Log.debug("ani load fail " + e);
        }
    }
}
