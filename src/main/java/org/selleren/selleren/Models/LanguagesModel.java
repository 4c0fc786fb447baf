/*
 * Process-wide holder for the app's interface strings, kept in public static fields so any class
 * can read them without an instance. setupLanguage fills every field at once from a
 * LanguagesModel1 object. Before that call, or for any key the source lacks, the field is null.
 * The values are global mutable state, so a later setupLanguage call replaces every string for all
 * readers.
 */
package org.selleren.selleren.Models;

public class LanguagesModel {

    /**
     * Each of the 43 statics matches one field of LanguagesModel1, mostly under the same name.
     */
    public static String splash_text;
    public static String all_text;
    public static String my_bugs_text;
    public static String map_text;
    public static String list_text;
    public static String upload_bugs_photo_text;
    public static String address_notes_text;
    public static String add_bug_description;
    public static String settings_text;
    public static String help_text;
    public static String callback_text;
    public static String awards_text;
    public static String logout_text;
    public static String last_week_text;
    public static String all_time_text;
    public static String last_month_text;
    public static String last_year_text;
    public static String notification_text;
    public static String change_laguage_text;
    public static String change_email_text;
    public static String current_email_text;
    public static String new_email_text;
    public static String new_email_confirm_text;
    public static String whatsup_text;
    public static String ok_text;
    public static String cancel_text;
    public static String no_internet_contection_text;
    public static String no_in_connection_message_text;
    public static String location_error_text;
    public static String location_error_message_text;
    public static String exit_confirmation_text;
    public static String select_category_text;
    public static String delete_bug_confirmation_text;
    public static String add_bug_description_error_text;
    public static String add_bug_photo_error_text;
    public static String add_comment_error_text;
    public static String something_error_text;
    public static String commenting_error_text;
    public static String comment_added_successfully_text;
    public static String wrong_email_text;
    public static String select_image_action;
    public static String camera;
    public static String gallery;


    /**
     * Reads the package-private fields of LanguagesModel1 directly, which works only because both
     * classes share this package. A null argument throws NullPointerException at the first read,
     * leaving every static unchanged.
     */
    public static void setupLanguage(LanguagesModel1 languagesModel){

        // Every assignment overwrites unconditionally, so a null in the source erases a previously
        // loaded string.
        splash_text = languagesModel.splash_text;
        all_text = languagesModel.all_text;
        my_bugs_text = languagesModel.my_bugs_text;
        map_text = languagesModel.map_text;
        list_text = languagesModel.list_text;
        upload_bugs_photo_text = languagesModel.upload_bugs_photo_text;
        address_notes_text = languagesModel.address_notes_text;
        add_bug_description = languagesModel.add_bug_description;
        settings_text = languagesModel.settings_text;
        help_text = languagesModel.help_text;
        callback_text = languagesModel.callback_text;
        awards_text = languagesModel.awards_text;
        logout_text = languagesModel.logout_text;
        last_week_text = languagesModel.last_week_text;
        all_time_text = languagesModel.all_time_text;
        last_month_text = languagesModel.last_month_text;
        last_year_text = languagesModel.last_year_text;
        notification_text = languagesModel.notification_text;
        // Names differ here: the source field is change_language_text, the static is
        // change_laguage_text, so search for both when renaming.
        change_laguage_text = languagesModel.change_language_text;
        change_email_text = languagesModel.change_email_text;
        current_email_text = languagesModel.current_email_text;
        new_email_text = languagesModel.new_email_text;
        new_email_confirm_text = languagesModel.new_email_confirm_text;
        whatsup_text = languagesModel.whatsup_text;
        ok_text = languagesModel.ok_text;
        cancel_text = languagesModel.cancel_text;
        // Names also differ here: no_internet_connection_text in the source maps to
        // no_internet_contection_text.
        no_internet_contection_text = languagesModel.no_internet_connection_text;
        no_in_connection_message_text = languagesModel.no_in_connection_message_text;
        location_error_text = languagesModel.location_error_text;
        location_error_message_text = languagesModel.location_error_message_text;
        exit_confirmation_text = languagesModel.exit_confirmation_text;
        select_category_text = languagesModel.select_category_text;
        delete_bug_confirmation_text = languagesModel.delete_bug_confirmation_text;
        add_bug_description_error_text = languagesModel.add_bug_description_error_text;
        add_bug_photo_error_text = languagesModel.add_bug_photo_error_text;
        add_comment_error_text = languagesModel.add_comment_error_text;
        something_error_text = languagesModel.something_error_text;
        commenting_error_text = languagesModel.commenting_error_text;
        comment_added_successfully_text = languagesModel.comment_added_successfully_text;
        wrong_email_text = languagesModel.wrong_email_text;
        select_image_action = languagesModel.select_image_action;
        camera = languagesModel.camera;
        // This is the last of the 43 copies; a field added to LanguagesModel1 needs its own static
        // and its own line here, or it is silently ignored.
        gallery = languagesModel.gallery;

    }

}
