/**
 * Plain mutable record; speed, ticks, blockType and caseLevel start at nonzero defaults.
 */
public class PlayerState {
    int offsetY = 0;
    byte speed = 3;
    byte ticks = 2;
    int row = 0;
    int column = 0;
    int points = 0;
    int blockType = 99;
    byte caseLevel = 2;
    int scoreTick;
    boolean doubled;
}
