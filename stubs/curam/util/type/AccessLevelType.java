// Stand-in for the curam.util.type enum, which no registry serves: the two levels the code names.
package curam.util.type;

public enum AccessLevelType {
    RESTRICTED, EXTERNAL
}
