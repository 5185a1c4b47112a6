/*
 * Splits the apps of an ApplicationsAdapter into display groups by sort mode and records each
 * app's group index. setMode picks user groups, alphabet, date or user-group edit.
 * setAllProgramsInfo then picks the group names, rebuilds mGroupInfo and mGroupNum and writes
 * groupidx into each ApplicationInfo. User-group modes create one group per configured name and
 * count members. Alphabet and date modes walk the adapter in order and start a new group wherever
 * compareGroup calls two neighbours different, so the adapter must already be sorted by that key.
 */
package com.syvalin.mxhome;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class AllProgramsInfo {
    /**
     * One display group: its label, the key it was built from (letter or initial index, month
     * index or user group, -1 for the ETC bucket) and how many apps fall in it.
     */
    class GroupInfo {
        String mName;
        int mId;
        int mItems;

        GroupInfo() {}

        GroupInfo(String name, int id, int items) {
            mName = name;
            mId = id;
            mItems = items;
        }
    }

    static final String LOG_TAG = "MXHome";

    static final int SORT_USERGROUP = 100;
    static final int SORT_ALPHABET = 101;
    static final int SORT_DATE = 102;
    static final int SORT_USERGROUP_EDIT = 103;
    static final int SORT_END = 104;
    /**
     * Sort modes form the range 100 to 103, SORT_END is the exclusive bound, and the default is
     * user-group mode.
     */
    static final int SORT_DEFAILT = 100;

    static final int GROUP2 = 1;
    static final int GROUP3 = 2;
    static final int GROUP4 = 3;
    static final int GROUP5 = 4;
    static final int GROUP6 = 5;
    static final int GROUP7 = 6;
    static final int GROUP8 = 7;
    static final int GROUP_THEME = 8;
    static final int GROUP_APPLICATION = 9;

    static final int GROUP_SYSTEM = 0;

    private Context mContext;

    public int mMode;
    public int mModeNum;
    public int mGroupNum;
    public String[] mGroupNames;
    public ArrayList<GroupInfo> mGroupInfo;

    /**
     * Alphabet-mode labels: indices 0-25 are Latin letters and index 26 onward are Hangul initial
     * consonants in Unicode syllable order, so a Korean title maps to 26 plus its initial index.
     */
    static final String[] alphabetNames = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "x", "Y", "Z",
            /* 초 성 */
            "가", "까", "나", "다", "따", "라", "마", "바", "빠", "사", "싸", "아", "자", "짜 ", "차", "카", "타",
            "파", "하"
    };

    private final static Collator sCollator = Collator.getInstance();

    AllProgramsInfo(Context context) {
        mContext = context;
        mMode = SORT_DEFAILT;
        // Number of selectable modes: 104 - 100 = 4.
        mModeNum = SORT_END - SORT_USERGROUP;
        mGroupNum = 0;
        mGroupInfo = new ArrayList<GroupInfo>();
        mGroupNames = mContext.getResources().getStringArray(R.array.mx_allpro_groupnames);
    }

    boolean setMode(int mode) {
        // Values outside 100..103 are rejected and the current mode is kept.
        if (mode >= SORT_USERGROUP && mode < SORT_END) {
            mMode = mode;
            return true;
        } else
            return false;
    }

    void setGroupNames(String[] names) {
        mGroupNames = names;
    }

    void setAllProgramsInfo(ApplicationsAdapter adapter) {
        setAllProgramsInfo(adapter, false);
    }

    synchronized void setAllProgramsInfo(ApplicationsAdapter adapter, boolean editmode) {
        int appNum = adapter.getCount();
        int groupNum = 0;
        int[] groupItems = new int[appNum];
        GroupInfo info, firstinfo;
        GroupInfo tmepInfo = new GroupInfo();
        int alphabetLen = 26;
        boolean isLocaleKorean = false;

        int i;

        char ch1;

        // Groups are rebuilt from scratch on each call. The method is synchronized so two calls on
        // this instance do not interleave their edits of mGroupInfo and mGroupNum.
        mGroupInfo.clear();
        // Korean is detected by comparing display-language names, and it only changes how date
        // labels are worded.
        if (Locale.getDefault().getDisplayLanguage().equals(Locale.KOREAN.getDisplayLanguage())) {
            isLocaleKorean = true;
        }

        switch (mMode) {
            case SORT_USERGROUP:
                setGroupNames(mContext.getResources().getStringArray(R.array.mx_allpro_groupnames));
                break;
            case SORT_ALPHABET:
                setGroupNames(alphabetNames);
                break;
            case SORT_DATE:
                setGroupNames(mContext.getResources().getStringArray(R.array.mx_allpro_monthnames));
                break;
            case SORT_USERGROUP_EDIT:
                setGroupNames(mContext.getResources().getStringArray(R.array.mx_allpro_groupnames));
                break;
        }

        if (mMode == SORT_USERGROUP || mMode == SORT_USERGROUP_EDIT) {
            int curGroup = -1;
            int usergroupNum = mGroupNames.length;
            for (i = 0; i < usergroupNum; i++) {
                GroupInfo groupinfo = new GroupInfo();
                groupinfo.mId = i;
                groupinfo.mName = mGroupNames[groupinfo.mId];
                mGroupInfo.add(groupinfo);
            }
            info = new GroupInfo();
            // Each app is counted into the pre-created group for its usergroup. The lookup is
            // cached while neighbours share a group, but any order works as long as every
            // usergroup is a valid index into the names.
            for (i = 0; i < appNum; i++) {
                ApplicationInfo appinfo = adapter.getItem(i);
                if (curGroup != appinfo.usergroup) {
                    curGroup = appinfo.usergroup;
                    info = mGroupInfo.get(curGroup);
                }
                appinfo.groupidx = curGroup;
                info.mItems++;
            }
            // move the last category to first
            if (mMode == SORT_USERGROUP_EDIT) {
                // This runs after counting, so groupidx values still follow the unmoved order: an
                // app in the last group keeps groupidx usergroupNum - 1 although its group now
                // sits at position 0.
                GroupInfo groupinfo = mGroupInfo.get(usergroupNum - 1);
                mGroupInfo.remove(usergroupNum - 1);
                mGroupInfo.add(0, groupinfo);
            }
            groupNum = usergroupNum;
        } else {
            // Walks neighbouring pairs (a, b), and with fewer than two apps the loop never runs.
            // Example with Apple, Avocado, Banana: i=0 opens group A and counts Apple. i=1 sees A
            // and B differ, counts Avocado, closes A with 2 items and opens B. As the last pair,
            // it also counts Banana, closes B with 1 item and leaves groupNum at 2.
            for (i = 0; i < appNum - 1; i++) {
                ApplicationInfo a = adapter.getItem(i);
                ApplicationInfo b = adapter.getItem(i + 1);

                if (i == 0) {
                    firstinfo = new GroupInfo();
                    switch (mMode) {
                        case SORT_USERGROUP:
                            firstinfo.mId = a.usergroup;
                            firstinfo.mName = mGroupNames[firstinfo.mId];
                            break;
                        case SORT_ALPHABET:
                            // An empty title gets a jamo vowel that is neither Latin nor a
                            // composed syllable, so it falls into ETC.
                            ch1 = a.title.length() == 0 ? 'ㅏ' : Character.toLowerCase(a.title
                                    .charAt(0));

                            if (isAlphabet(ch1)) {
                                firstinfo.mId = ch1 - 'a';
                                firstinfo.mName = String.valueOf((char) (firstinfo.mId + 'A'));
                            } else if (isKorean(ch1)) {
                                // Hangul syllables start at 44032 (0xAC00) in blocks of 588 per
                                // initial consonant, so this gives the initial index. For example,
                                // 나 is 45208, (45208 - 44032) / 588 = 2, which gives id 28 and
                                // label 나.
                                ch1 = (char) ((char) (ch1 - 44032) / 588);
                                firstinfo.mId = alphabetLen
                                        + ch1;
                                firstinfo.mName = alphabetNames[firstinfo.mId];
                            } else {
                                firstinfo.mId = -1;
                                firstinfo.mName = "ETC";
                            }
                            break;
                        case SORT_DATE:
                            // Characters 4-5 of date are parsed as a 1-based month and turned into
                            // a 0-based index into the month names, and characters 0-3 are shown
                            // as the year. For example, month digits 03 select mGroupNames[2].
                            firstinfo.mId = Integer
                                    .parseInt(a.date.subSequence(4, 6).toString()) - 1;
                            if (isLocaleKorean) {
                                firstinfo.mName = a.date.subSequence(0, 4) + "년 "
                                        + mGroupNames[firstinfo.mId];
                            } else {
                                firstinfo.mName = mGroupNames[firstinfo.mId] + " "
                                        + a.date.subSequence(0, 4);
                            }
                            break;
                    }
                    tmepInfo = firstinfo;
                }

                // A boundary closes the current group: a is counted into it, the group is stored
                // with its final count, and a new group is labelled from b.
                if (compareGroup(a, b, mMode) != 0) {// 그룹구분
                    groupItems[groupNum]++;
                    a.groupidx = groupNum;

                    info = new GroupInfo();
                    tmepInfo.mItems = groupItems[groupNum];
                    mGroupInfo.add(tmepInfo);// 그룹 추가

                    groupNum++;

                    switch (mMode) {
                        case SORT_USERGROUP:
                            info.mId = b.usergroup;
                            info.mName = mGroupNames[info.mId];
                            break;
                        case SORT_ALPHABET:
                            ch1 = b.title.length() == 0 ? 'ㅏ' : Character.toLowerCase(b.title
                                    .charAt(0));
                            if (isAlphabet(ch1)) {
                                info.mId = ch1 - 'a';
                                info.mName = String.valueOf((char) (info.mId + 'A'));
                            } else if (isKorean(ch1)) {
                                ch1 = (char) ((char) (ch1 - 44032) / 588);
                                info.mId = alphabetLen + ch1;
                                info.mName = alphabetNames[info.mId];
                            } else {
                                info.mId = -1;
                                info.mName = "ETC";
                            }
                            break;
                        case SORT_DATE:
                            info.mId = Integer.parseInt(b.date.subSequence(4, 6).toString()) - 1;
                            if (isLocaleKorean) {
                                info.mName = b.date.subSequence(0, 4) + "년 "
                                        + mGroupNames[info.mId];
                            } else {
                                info.mName = mGroupNames[info.mId] + " " + b.date.subSequence(0, 4);
                            }
                            break;
                    }

                    tmepInfo = info;
                } else {// 그룹 구분이 없는 경우
                    groupItems[groupNum]++;
                    a.groupidx = groupNum;
                }

                // On the last pair b is never visited as a, so it is counted here and the open
                // group is stored.
                if (i + 2 == appNum) {// last
                    groupItems[groupNum]++;
                    tmepInfo.mItems = groupItems[groupNum];
                    mGroupInfo.add(tmepInfo);// 그룹 추가
                    b.groupidx = groupNum;
                    groupNum++;
                }
            }
        }

        mGroupNum = groupNum;
    }

    // Compare Group
    public static int compareGroup(ApplicationInfo a, ApplicationInfo b, int mode) {
        // Zero means both apps belong in the same group for the mode, and any other value marks a
        // boundary. Date mode compares the first six characters as numbers with b minus a, so a
        // later b gives a positive value. Modes without a case, such as user-group edit, return 0.
        int rv = 0;
        switch (mode) {
            case SORT_USERGROUP:
                rv = a.usergroup - b.usergroup;
                break;
            case SORT_ALPHABET:
                char c1 = a.title.length() == 0 ? 'ㅏ' : Character.toLowerCase(a.title.charAt(0));
                char c2 = b.title.length() == 0 ? 'ㅏ' : Character.toLowerCase(b.title.charAt(0));
                int etcCnt = 0;
                // Any first character that is neither Latin nor a composed syllable becomes one
                // shared ETC key, so two such titles compare equal.
                if (isEtc(c1)) {
                    c1 = 'ㅏ';
                    etcCnt++;
                }
                if (isEtc(c2)) {
                    c2 = 'ㅏ';
                    etcCnt++;
                }
                if (etcCnt == 2)
                    rv = 0;
                else {
                    // Both characters are reduced to initial indices only when c1 is a syllable,
                    // so titles sharing an initial consonant compare equal.
                    if (isKorean(c1)) {
                        c1 = (char) ((char) (c1 - 44032) / 588);
                        c2 = (char) ((char) (c2 - 44032) / 588);
                    }
                    rv = c1 - c2;
                }
                break;
            case SORT_DATE:
                String str1 = a.date.toString().substring(0, 6);
                String str2 = b.date.toString().substring(0, 6);

                rv = Integer.parseInt(str2) - Integer.parseInt(str1);
                break;
        }
        return rv;
    }

    // 알파벳 체크 함수
    public static boolean isAlphabet(char ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            return true;
        } else {
            return false;
        }
    }

    // 한글 체크 함수
    public static boolean isKorean(char ch) {
        // 0xAC00-0xD7A3 is the Unicode Hangul Syllables block, so standalone jamo count as ETC.
        if (ch < 0xAC00 || ch > 0xD7A3) {
            return false;
        } else {
            return true;
        }
    }

    // 영어, 한글 문자 이외의 경우
    public static boolean isEtc(char ch) {
        return !isAlphabet(ch) && !isKorean(ch);
    }
}
