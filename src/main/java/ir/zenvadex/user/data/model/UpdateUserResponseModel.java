package ir.zenvadex.user.data.model;

/**
 * Answer of the profile update: the updated user, which no caller reads.
 */
public final class UpdateUserResponseModel {
}
