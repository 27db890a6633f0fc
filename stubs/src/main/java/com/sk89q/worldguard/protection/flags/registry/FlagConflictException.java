// Stand-in for the WorldGuard plug-in (com.sk89q.worldguard.protection.flags.registry.FlagConflictException):
// thrown when a flag name is registered twice.
package com.sk89q.worldguard.protection.flags.registry;

public class FlagConflictException extends RuntimeException {

    public FlagConflictException(String message) {
        super(message);
    }
}
