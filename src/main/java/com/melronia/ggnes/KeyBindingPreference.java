/*
 * Settings row for one control that stores its hardware key code as an int preference under the
 * control's name and shows that code as a readable label. Clicking the row starts
 * KeyBindingActivity with the key name and uses the row's index as the request code, so the
 * hosting activity can route the result back. setKeyCode then persists the new code and refreshes
 * the row. onSetInitialValue either loads the stored code or persists the default.
 */
package com.melronia.ggnes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ggnes.nekketsusoccerleague.R;

public class KeyBindingPreference extends Preference {
    /* package */int     index;
    /**
     * Bound hardware key code; 0 means unbound.
     */
    int     keyCode;

    public KeyBindingPreference(Context context, int preferenceID, String keyTitle, String keyKey, int keyCodeDefault) {
        super(context);
        setTitle(keyTitle);
        setKey(keyKey);
        setDefaultValue(keyCodeDefault);
        index = preferenceID;
        // The widget layout must contain a TextView with id shortcut, or onBindView shows no
        // label.
        setWidgetLayoutResource(R.layout.preference_keypad);
    }

    /**
     * Handles 0 and the digit and letter ranges first, because those key codes are contiguous. For
     * example, KEYCODE_C is KEYCODE_A + 2, giving 'A' + 2 = 'C'. Other codes go through the
     * switch.
     */
    protected static String describeKey(int keyCode) {
        if (keyCode == 0)
            return "未绑定按键";
        else if (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9)
            return (keyCode - KeyEvent.KEYCODE_0) + "键";
        else if (KeyEvent.KEYCODE_A <= keyCode && keyCode <= KeyEvent.KEYCODE_Z)
            return (char) ('A' + (keyCode - KeyEvent.KEYCODE_A)) + "键";

        // Fallback label for codes the switch does not name: the prefix followed by the raw
        // number, for example 999.
        String description = "按键代码:" + keyCode;
        switch (keyCode) {
        case 0:                              
            description = "未知";
            break;
        case KeyEvent.KEYCODE_SOFT_LEFT:        
            description = "Soft Left";
            break;
        case KeyEvent.KEYCODE_SOFT_RIGHT:      
            description = "Soft Right";
            break;
        case KeyEvent.KEYCODE_HOME:            
            description = "Home键";
            break;
        case KeyEvent.KEYCODE_BACK:            
            description = "回退键";
            break;
        case KeyEvent.KEYCODE_CALL:            
            description = "通话键";
            break;
        case KeyEvent.KEYCODE_ENDCALL:          
            description = "挂断键";
            break;
        // KEYCODE_0 - KEYCODE_9 are contiguous
        case KeyEvent.KEYCODE_STAR:            
            description = "*键";
            break;
        case KeyEvent.KEYCODE_POUND:           
            description = "Pound";
            break;
        case KeyEvent.KEYCODE_DPAD_UP:         
            description = "导航键↑";
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:       
            description = "导航键↓";
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:      
            description = "导航键←";
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:       
            description = "导航键→";
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:     
            description = "导航键OK";
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:       
            description = "音量↑";
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:    
            description = "音量↓";
            break;
        case KeyEvent.KEYCODE_POWER:           
            description = "电源";
            break;
        case KeyEvent.KEYCODE_CAMERA:         
            description = "照相键";
            break;
        case KeyEvent.KEYCODE_CLEAR:            
            description = "清除键";
            break;
            // KEYCODE_A - KEYCODE_Z are contiguous
        case KeyEvent.KEYCODE_COMMA:          
            description = ",键";
            break;
        case KeyEvent.KEYCODE_PERIOD:           
            description = "Period";
            break;
        case KeyEvent.KEYCODE_SHIFT_LEFT:       
            description = "左Shift";
            break;
        case KeyEvent.KEYCODE_SHIFT_RIGHT:     
            description = "右Shift";
            break;
        case KeyEvent.KEYCODE_TAB:            
            description = "Tab键";
            break;
        case KeyEvent.KEYCODE_SPACE:          
            description = "空格";
            break;
        case KeyEvent.KEYCODE_SYM:             
            description = "Sym键";
            break;
        case KeyEvent.KEYCODE_EXPLORER:      
            description = "Explorer";
            break;
        case KeyEvent.KEYCODE_ENVELOPE:       
            description = "Envelope";
            break;
        case KeyEvent.KEYCODE_ENTER:         
            description = "回车键";
            break;
        case KeyEvent.KEYCODE_DEL:            
            description = "删除键";
            break;
        case KeyEvent.KEYCODE_GRAVE:          
            description = "Grave";
            break;
        case KeyEvent.KEYCODE_MINUS:         
            description = "-键";
            break;
        case KeyEvent.KEYCODE_EQUALS:         
            description = "=键";
            break;
        case KeyEvent.KEYCODE_LEFT_BRACKET:  
            description = "[键";
            break;
        case KeyEvent.KEYCODE_RIGHT_BRACKET: 
            description = "]键";
            break;
        case KeyEvent.KEYCODE_BACKSLASH:      
            description = "\\键";
            break;
        case KeyEvent.KEYCODE_SEMICOLON:     
            description = ";键";
            break;
        case KeyEvent.KEYCODE_APOSTROPHE:     
            description = "\'键";
            break;
        case KeyEvent.KEYCODE_SLASH:          
            description = "/键";
            break;
        case KeyEvent.KEYCODE_AT:            
            description = "@键";
            break;
        case KeyEvent.KEYCODE_NUM:           
            description = "Num键";
            break;
        case KeyEvent.KEYCODE_HEADSETHOOK:    
            description = "Headset Hook";
            break;
        case KeyEvent.KEYCODE_FOCUS:          
            description = "Focus";
            break;
        case KeyEvent.KEYCODE_PLUS:           
            description = "+键";
            break;
        case KeyEvent.KEYCODE_MENU:          
            description = "菜单键";
            break;
        case KeyEvent.KEYCODE_NOTIFICATION:    
            description = "通知键";
            break;
        case KeyEvent.KEYCODE_SEARCH:           
            description = "搜索";
            break;
        case KeyEvent.KEYCODE_MUTE: 
        	description = "静音键";
        	break;
        }

        return description;
    }

    /**
     * The code is persisted before notifyChanged, so the row is rebound showing describeKey of the
     * new value.
     */
    public void setKeyCode(int newKeyCode) {
        keyCode = newKeyCode;
        persistInt(keyCode);
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView keyView = (TextView) view.findViewById(R.id.shortcut);
        if (keyView != null)
            keyView.setText(describeKey(keyCode));
    }

    @Override
    protected void onClick() {
        // The context must be an Activity so the result comes back through its onActivityResult.
        // KeypadPreference creates each row with itself as the context.
        Activity parentActivity = (Activity) getContext(); 
        parentActivity.startActivityForResult(
                new Intent(getContext(), KeyBindingActivity.class).putExtra("key", getKey()),
                index);		
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an integer, 0 when absent.
        return a.getInteger(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // With restore, the stored code wins, and the current field (0 before anything is set) is
        // the fallback. Otherwise the default given to setDefaultValue is kept and also written.
        if (restore)
            keyCode = getPersistedInt(keyCode);
        else
            persistInt(keyCode = (Integer) defaultValue);
    }
}
