package com.pelbevia.screenlockeasy;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Objects;

public class ScreenLockWidget extends AppWidgetProvider {


    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.screen_lock_widget);
        views.setImageViewResource(R.id.imageView4, R.mipmap.ic_launcher_round);



        /*
        * tap on widget lock screen
        * (First) Declare name for the receiver action*/
        String action_lockscreen = "lockScreenByWidget";

        //(Second) set up the intent with that action
        Intent intent_lockscreen = new Intent(context, ScreenLockWidget.class);
        intent_lockscreen.setAction(action_lockscreen);

        // (Third) set up the PendingIntent
        PendingIntent pi_lockScreen = PendingIntent.getBroadcast(context, 0 , intent_lockscreen, 0);

        // (Fourth) set the remoteView Pending intent
        views.setOnClickPendingIntent(R.id.appwidget_frame, pi_lockScreen);
        /*end tap on widget lock screen*/



        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);


    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

    }


    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);

        // Lock the screen when the widget was tapped
        if (Objects.equals(intent.getAction(), "lockScreenByWidget")) {

            LockController lockController = new LockController();

            lockController.lockScreen(context);

        }
    }


    @Override
    public void onEnabled(Context context) {
        // Called when the first widget is created
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.screen_lock_widget);
        views.setImageViewResource(R.id.imageView4, R.mipmap.ic_launcher_round);
    }

    @Override
    public void onDisabled(Context context) {
    }
}
