/*
 * Bridges the Android soft keyboard and native code. Show and hide requests post a message to a
 * Handler created in Initialize, so the InputMethodManager calls run on the thread that called
 * Initialize. Key events passed to ProcessKeyEvent edit a Java-side text buffer and report each
 * change to the native OnTextChange with the pointer given to RegisterCallback. Back and Enter
 * report to OnKeyboardHide instead. Initialize must run before ShowKeyboard or HideKeyboard,
 * because the handler is null until then. RegisterCallback should run before key events arrive, or
 * the native side receives 0 pointers.
 */
package com.obdevo.footballheroespro2017;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class FBKeyboardInterface {
   private static final String TAG = "FBKeyboardInterface";
   
   //Load the .so
   static {
      System.loadLibrary("FootballHeroesPro2017");
   }

   /**
    * The handler turns msg.arg1 back into an enum by indexing this array. That works only because
    * each GetID equals its ordinal (0 and 1).
    */
   public eHandlerMsg[] m_HandlerEnums = eHandlerMsg.values();
   
   /**
    * A new value whose ID differs from its ordinal would be decoded as the wrong message.
    */
   public static enum eHandlerMsg
   {
      eHandlerMsg_ShowKeyboard(0),
      eHandlerMsg_HideKeyboard(1);
      
      public int GetID()
      {
         return iID;
      }
      private final int iID;
      eHandlerMsg(int a_iID) { this.iID = a_iID; }
   }

   /**
    * Created by CreateHandler from Initialize; sending before then throws a NullPointerException.
    */
   private Handler m_msgHandler = null;
   private Activity m_ActivityContext = null;
   private InputMethodManager m_imm = null;
   /**
    * Text typed so far, changed by ProcessKeyEvent, SetText and ClearText.
    */
   private String m_strCurrentBuf = "";
   /**
    * Opaque values stored by RegisterCallback and passed back unchanged to the native callbacks; 0
    * until registered.
    */
   private long m_pTextChangeCallback = 0;
   private long m_pFBCore = 0;
   
   /**
    * Set at once in ShowKeyboard and HideKeyboard, before the handler runs, so key events are
    * accepted or ignored immediately.
    */
   private boolean m_bKeyboardShown = false;
   private InputMethodInfo m_MethodInfo = null;
   
   public void Initialize(Activity a_Context)
   {
      m_ActivityContext = a_Context;
      m_imm = (InputMethodManager) m_ActivityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      // A Handler built with no Looper argument binds to the calling thread's Looper, so
      // Initialize must run on a thread that has one, such as the UI thread.
      CreateHandler();
   }
   
   public void ShowKeyboard()
   {
      m_bKeyboardShown = true;
      Message msg = new Message();
      msg.obj = this;
      msg.arg1 = eHandlerMsg.eHandlerMsg_ShowKeyboard.GetID();
      m_msgHandler.sendMessage(msg);
   }
   
   public void HideKeyboard()
   {
      m_bKeyboardShown = false;
      Message msg = new Message();
      msg.arg1 = eHandlerMsg.eHandlerMsg_HideKeyboard.GetID();
      m_msgHandler.sendMessage(msg);      
   }
   
   public String GetText()
   {
      return m_strCurrentBuf;
   }
   
   public void ClearText()
   {
      m_strCurrentBuf = "";
   }
   
   public void SetText(String a_strText)
   {
      m_strCurrentBuf = a_strText;
   }
   
   public void RegisterCallback(long a_pTextChangeCallback, long a_pFBCore)
   {
      m_pTextChangeCallback = a_pTextChangeCallback;
      m_pFBCore = a_pFBCore;
   }
   
   /**
    * Only ACTION_UP events are handled, and only while the keyboard flag is set. The meta state
    * comes in separately and decides shift and caps.
    */
   public void ProcessKeyEvent(KeyEvent a_keyEvent, int a_iMetaState)
   {
      // Check that we only handle text input whilst the keyboard is shown
      if (m_bKeyboardShown)
      {
         int iActionCode = a_keyEvent.getAction();
         // Only process UP actions from the keyboard
         if (iActionCode == KeyEvent.ACTION_UP)
         {
            int iKeyCode = a_keyEvent.getKeyCode();
            // getDisplayLabel gives the key's printed label, typically an uppercase letter (hence
            // the lowercasing below), or '\0' when the key has none.
            char input = a_keyEvent.getDisplayLabel();
            Log.d(TAG, "CharInput: " + input + " Value: " + ((int)input) + " KeyCode: " + iKeyCode + " ActionCode: " + iActionCode + " Time: " + a_keyEvent.getEventTime());
            
            //Check Shift
            boolean bCapsLockOn = ((a_iMetaState & KeyEvent.META_CAPS_LOCK_ON) > 0);
            // True if either the left or the right shift key is held.
            boolean bShiftPressed = (((a_iMetaState & KeyEvent.META_SHIFT_LEFT_ON) | (a_iMetaState & KeyEvent.META_SHIFT_RIGHT_ON)) > 0);
            switch (iKeyCode)
            {
               case KeyEvent.KEYCODE_DEL:
                  // An empty buffer stays empty, but the change callback still fires.
                  if (m_strCurrentBuf.length() > 0)
                  {
                     m_strCurrentBuf = m_strCurrentBuf.substring(0, m_strCurrentBuf.length() - 1);
                  }
                  OnTextChange(m_pTextChangeCallback, m_strCurrentBuf);
                  break;
               // Back and Enter leave the buffer unchanged and do not hide the keyboard
               // themselves; they only notify native code through OnKeyboardHide.
               case KeyEvent.KEYCODE_BACK:
               case KeyEvent.KEYCODE_ENTER:
                  //Hide the keyboard
                  OnKeyboardHide(m_pFBCore);
                  break;
               default:
                  // Unprintable symbol: only log its number
                  if (input == '\0')
                  {
                     // The number is logged only; nothing is added to the buffer.
                     char symbol = a_keyEvent.getNumber();
                     Log.d(TAG, "Unprintable Symbol detected: " + symbol + " value: " + ((int)symbol));
                  }
                  else
                  {
                     Log.d(TAG, "CapsLock: " + bCapsLockOn + " Shift Pressed: " + bShiftPressed);
                     if (bCapsLockOn || bShiftPressed) // If caps lock or shift pressed
                     {
                        // If shift pressed, shift the symbols
                        if (bShiftPressed)
                        {
                           // Shift takes precedence over caps lock: e.g. '1' appends "!". A symbol
                           // ApplyShift does not map appends "", yet OnTextChange below still
                           // fires.
                           m_strCurrentBuf = m_strCurrentBuf + ApplyShift(input);
                        }
                        else // Assume original input is sufficient
                        {
                           // Caps lock alone appends the label unchanged, so 'A' stays 'A' and
                           // digits stay digits.
                           m_strCurrentBuf = m_strCurrentBuf + input;
                        }
                     }
                     else // Use lower case
                     {
                        // With neither modifier held, a label 'A' is appended as "a".
                        m_strCurrentBuf = m_strCurrentBuf + Character.toLowerCase(input);
                     }
                     OnTextChange(m_pTextChangeCallback, m_strCurrentBuf);
                  }
            }
            Log.d(TAG, "Current Buffer: " + m_strCurrentBuf);
         }
      }
   }

   /**
    * Scans every enabled input method and compares its id with the DEFAULT_INPUT_METHOD secure
    * setting, which is re-read on each pass. Returns the matching entry, or null when none matches
    * or the list is empty.
    */
   public InputMethodInfo getCurrentImeInfo() {
      List<InputMethodInfo> enabledInputMethods = m_imm.getEnabledInputMethodList();
      final int n = enabledInputMethods.size();
      InputMethodInfo returnInfo = null;
      for (int i = 0; i < n; i++) {
          InputMethodInfo imi = enabledInputMethods.get(i);
          Log.d(TAG, "Keyboard " + imi.getId());
          if (imi.getId().equals(
              Settings.Secure.getString(
              m_ActivityContext.getContentResolver(),
              Settings.Secure.DEFAULT_INPUT_METHOD))) {
              returnInfo = imi;
          }
      }
      return returnInfo;
   }   
   
   private void CreateHandler()
   {
      m_msgHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {

            // Any arg1 outside 0..1 would throw ArrayIndexOutOfBoundsException here.
            final eHandlerMsg HandlerMsg = m_HandlerEnums[msg.arg1];
            switch(HandlerMsg)
            {
            case eHandlerMsg_ShowKeyboard:
               {
                  Log.d(TAG, "Showing Keyboard");
                  // The current input method is looked up again on every show, so a keyboard
                  // switch made since the last show is noticed.
                  m_MethodInfo = getCurrentImeInfo();
                  // Check for SwiftKey
                  if (m_MethodInfo != null && m_MethodInfo.getId().equals("com.touchtype.swiftkey/com.touchtype.KeyboardService"))
                  {
                     //Cannot force keyboard
                     AlertDialog.Builder adb = new AlertDialog.Builder(m_ActivityContext)
                     .setTitle("SwiftKey not supported")
                     .setMessage("Please select the default keyboard.")
                     .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                         // After the user confirms, the picker opens and the soft input is hidden
                         // and re-requested on the window's decor view.
                         public void onClick(DialogInterface dialog, int which) {
                             m_imm.showInputMethodPicker();
                             View nativeView = m_ActivityContext.getWindow().getDecorView();
                             
                             m_imm.hideSoftInputFromWindow(nativeView.getWindowToken(),0);
                             m_imm.showSoftInput(nativeView, 0);
                         }})
                     .setIcon(android.R.drawable.ic_dialog_alert);
                     // In this branch the keyboard is not requested until the dialog button is
                     // pressed.
                     adb.show();
                  }
                  else
                  {
                     View nativeView = m_ActivityContext.getWindow().getDecorView();
                     // Any soft input already open on the window is hidden before it is requested
                     // again for the decor view.
                     m_imm.hideSoftInputFromWindow(nativeView.getWindowToken(),0);
                     m_imm.showSoftInput(nativeView, 0);
                  }
               }
               break;
            case eHandlerMsg_HideKeyboard:
               {
                  View nativeView = m_ActivityContext.getWindow().getDecorView();
                  Log.d(TAG, "Hiding Keyboard");
                  m_imm.hideSoftInputFromWindow(nativeView.getWindowToken(),0);                  
               }
               break;
            }
         }
      };
   }
   
   /**
    * Returns the shifted character of a key on a US keyboard layout. Letters are uppercased, e.g.
    * '2' gives "@" and 'q' gives "Q". Characters with no mapping give an empty string, so nothing
    * is appended.
    */
   private String ApplyShift(char a_char)
   {
      String strReturn = "";
      if (Character.isLetter(a_char))
      {
         strReturn = Character.toString(Character.toUpperCase(a_char));
      }
      else
      {
         switch (a_char)
         {
         case '1':
            strReturn = "!";
            break;
         case '2':
            strReturn = "@";
            break;
         case '3':
            strReturn = "#";
            break;
         case '4':
            strReturn = "$";
            break;
         case '5':
            strReturn = "%";
            break;
         case '6':
            strReturn = "^";
            break;
         case '7':
            strReturn = "&";
            break;
         case '8':
            strReturn = "*";
            break;
         case '9':
            strReturn = "(";
            break;
         case '0':
            strReturn = ")";
            break;
         case '-':
            strReturn = "_";
            break;
         case '=':
            strReturn = "+";
            break;
         case '\\':
            strReturn = "|";
            break;
         case '`':
            strReturn = "~";
            break;
         case ';':
            strReturn = ":";
            break;
         case '\'':
            strReturn = "\"";
            break;
         case ',':
            strReturn = "<";
            break;
         case '.':
            strReturn = ">";
            break;
         case '/':
            strReturn = "?";
            break;
         case '[':
            strReturn = "{";
            break;
         case ']':
            strReturn = "}";
            break;
         default:
            strReturn = "";
            break;
         }
      }
      return strReturn;
   }
   
   /**
    * Both native entry points receive the pointers stored by RegisterCallback unchanged.
    */
   private native void OnTextChange(long a_pTextChangeCallback, String a_strText);
   private native void OnKeyboardHide(long a_pFBCore);
}
