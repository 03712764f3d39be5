/**
 * Initializers give the starting values; other fields start at zero or false.
 */
public class PlayerState {
    int ifFlag = 0;
    byte speed = 3;
    byte tryLevel = 2;
    int doCount = 0;
    int charIndex = 0;
    int newIndex = 0;
    int forLimit = 99;
    byte caseLevel = 2;
    int intValue;
    boolean dirty;
}
