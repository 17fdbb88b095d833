package com.privonor.android.mobile;

/**
 * Stores the unique identifier assigned to your PayStation project.
 */
public final class ProjectId {
    /**
     * The integer value of the ID.
     */
    public final int value;

    /**
     * Attempts to create a project ID wrapper from the specified value.
     *
     * @param value An integer to wrap.
     * @return A project ID wrapper or failure info.
     */
    public static Either<Error, ProjectId> parse(int value) {
        // Negative IDs are rejected; zero and every positive value are accepted.
        if (value < 0) {
            return Either.left(Error.forMessage("Failed to parse project ID."));
        }
        return Either.right(new ProjectId(value));
    }

    /**
     * Package-private so outside code must pass through parse.
     */
    ProjectId(int value) {
        this.value = value;
    }
}
