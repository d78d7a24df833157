package com.pelritor.pluralisticmediation.activity.chat;

import android.app.Activity;

import com.pelritor.pluralisticmediation.model.CasePerson;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen of a case: only the case's persons are kept here, which model.Message reads for
 * each sender's name, tag and avatar.
 */
public class ChatingActivity extends Activity {

    public static List<CasePerson> casePersopn = new ArrayList<>();
}
