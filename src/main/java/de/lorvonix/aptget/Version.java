/*
 * Compares version strings split on dots and underscores, number by number, treating missing parts
 * as 0: 1.10 beats 1.9 because 10 > 9, and 1.0 equals 1.
 */
package de.lorvonix.aptget;

class Version {

    private final String[] parts;

    Version(String version) {
        this.parts = version.split("[._]");
    }

    int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int mine = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int theirs = i < other.parts.length ? Integer.parseInt(other.parts[i]) : 0;
            if (mine != theirs) {
                return mine > theirs ? 1 : -1;
            }
        }
        return 0;
    }
}
