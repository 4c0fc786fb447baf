/*
 * Carrier for the same 43 interface strings that LanguagesModel exposes statically. The fields are
 * package-private with no accessors, so only code in this package, such as
 * LanguagesModel.setupLanguage, reads them directly.
 */
package org.selleren.selleren.Models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or renaming a field changes it and makes earlier serialized instances fail to deserialize.
 */
public class LanguagesModel1 implements Serializable{

    String splash_text;
    String all_text;
    String my_bugs_text;
    String map_text;
    String list_text;
    String upload_bugs_photo_text;
    String address_notes_text;
    String add_bug_description;
    String settings_text;
    String help_text;
    String callback_text;
    String awards_text;
    String logout_text;
    String last_week_text;
    String all_time_text;
    String last_month_text;
    String last_year_text;
    String notification_text;
    String change_language_text;
    String change_email_text;
    String current_email_text;
    String new_email_text;
    String new_email_confirm_text;
    String whatsup_text;
    String ok_text;
    String cancel_text;
    String no_internet_connection_text;
    String no_in_connection_message_text;
    String location_error_text;
    String location_error_message_text;
    String exit_confirmation_text;
    String select_category_text;
    String delete_bug_confirmation_text;
    String add_bug_description_error_text;
    String add_bug_photo_error_text;
    String add_comment_error_text;
    String something_error_text;
    String commenting_error_text;
    String comment_added_successfully_text;
    String wrong_email_text;
    String select_image_action;
    String camera;
    String gallery;

}
