/*
 * Carries only the room id, in a final field visible within the package.
 */
package unnamed;

/**
 * Puts a room back on its week program.
 */
public class AutoModeCommand {

    final int roomId;

    public AutoModeCommand(int roomId) {
        this.roomId = roomId;
    }
}
