package com.drabetec.doelsumbangberkah;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
   /**
    * Returns the dialog without showing it, so the caller must call show. The OK button has no
    * listener, so pressing it only closes the dialog.
    */
   static AlertDialog create(Context context) {
      String title = context.getString(R.string.about_dialog_title, new Object[]{context.getString(R.string.app_name)});
      // Inflating the view and building the dialog with this themed wrapper, not the raw context,
      // is what gives both of them the AboutDialog style.
      ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
      View view = View.inflate(themedContext, R.layout.about_dialog, null);
      TextView appVersion = (TextView)view.findViewById(R.id.app_version);
      if(appVersion != null) {
         appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[]{getVersionName(context)})));
      }

      TextView developer = (TextView)view.findViewById(R.id.app_developer);
      if(developer != null) {
         developer.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[]{"<b>Sample Developer</b>"})));
         developer.setVisibility(View.VISIBLE);
      }

      TextView buildVersion = (TextView)view.findViewById(R.id.build_version);
      if(buildVersion != null) {
         buildVersion.setText(context.getString(R.string.about_dialog_build_version, new Object[]{"4.6.2/336"}));
      }

      TextView copyright = (TextView)view.findViewById(R.id.copyright);
      if(copyright != null) {
         copyright.setText(context.getString(R.string.about_dialog_copyright, new Object[]{"2016"}));
      }

      View separator = view.findViewById(R.id.about_separator);
      if(separator != null) {
         separator.setVisibility(View.VISIBLE);
      }

      View aboutAndromo = view.findViewById(R.id.about_andromo);
      if(aboutAndromo != null) {
         // Gone rather than invisible, so these views take no layout space.
         aboutAndromo.setVisibility(View.GONE);
      }

      View andromoLogo = view.findViewById(R.id.andromo_logo);
      if(andromoLogo != null) {
         andromoLogo.setVisibility(View.GONE);
      }

      View andromoBanner = view.findViewById(R.id.andromo_banner);
      if(andromoBanner != null) {
         andromoBanner.setVisibility(View.GONE);
      }

      TextView customText = (TextView)view.findViewById(R.id.custom_text);
      if(customText != null) {
         customText.setVisibility(View.GONE);
      }

      AnalyticsSettings.isEnabled();
      View analyticsNotice = view.findViewById(R.id.analytics_notice);
      if(analyticsNotice != null) {
         analyticsNotice.setVisibility(View.GONE);
      }

      return (new AlertDialog.Builder(themedContext)).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
   }

   /**
    * Reads versionName from the package manager. If the package lookup fails, it returns an empty
    * string, so the version line shows its format with an empty value.
    */
   private static String getVersionName(Context context) {
      String versionName;
      try {
         versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         versionName = "";
      }

      return versionName;
   }
}
