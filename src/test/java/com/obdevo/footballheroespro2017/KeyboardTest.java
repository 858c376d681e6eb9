/*
 * Drives FBKeyboardInterface through a real PROActivity under Robolectric. Its native callbacks
 * are shadowed into a shared call log, and the input method manager is shadowed so keyboard
 * visibility and the default IME can be set and read. Key events go through the activity's
 * dispatchKeyEvent, as on a device. The log shows what native code would receive: the callback
 * pointer with the whole buffer after each change, or the core pointer on hide.
 * RegisterCallback(11, 22) in setUp fixes those two pointers, so 11 marks text updates and 22
 * marks hides in the log.
 */
package com.obdevo.footballheroespro2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardTest.ShadowKeyboardNatives.class)
public class KeyboardTest {

   /** What the game's native code is handed by the keyboard interface. */
   @Implements(FBKeyboardInterface.class)
   public static class ShadowKeyboardNatives {
      /**
       * Static because Robolectric makes a shadow per instance while the log must collect from all
       * of them; setUp clears it.
       */
      static final List<String> s_Calls = new ArrayList<>();

      @Implementation
      protected void OnTextChange(long a_pTextChangeCallback, String a_strText) {
         s_Calls.add(a_pTextChangeCallback + ":" + a_strText);
      }

      @Implementation
      protected void OnKeyboardHide(long a_pFBCore) {
         s_Calls.add("hide:" + a_pFBCore);
      }
   }

   private PROActivity m_Activity;
   private FBKeyboardInterface m_Keyboard;
   private ShadowInputMethodManager m_ShadowImm;

   @Before
   public void setUp() {
      ShadowKeyboardNatives.s_Calls.clear();
      m_Activity = Robolectric.buildActivity(PROActivity.class).setup().get();
      m_Keyboard = m_Activity.m_KeyboardInterface;
      m_Keyboard.RegisterCallback(11, 22);
      m_ShadowImm = shadowOf((InputMethodManager) m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE));
      // Each test starts with the stock Latin IME enabled and set as default, the case where
      // ShowKeyboard shows the soft keyboard directly.
      SetDefaultInputMethod("com.android.inputmethod.latin", "com.android.inputmethod.latin.LatinIME");
   }

   private void SetDefaultInputMethod(String a_strPackage, String a_strClass) {
      // The IME id is the package and shortened class joined by a slash, giving
      // com.android.inputmethod.latin/.LatinIME as asserted below.
      InputMethodInfo info = new InputMethodInfo(a_strPackage, a_strClass, "Keyboard", null);
      m_ShadowImm.setEnabledInputMethodInfoList(Arrays.asList(info));
      Settings.Secure.putString(m_Activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
   }

   private void Type(int a_iKeyCode, int a_iMetaState) {
      // Only key-up events are built here; the interface acts on ACTION_UP, while the key-down
      // sent in inputRules changes nothing.
      m_Activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, a_iKeyCode, 0, a_iMetaState));
   }

   private static void Idle() {
      // Showing and hiding are not complete when the call returns, so visibility is checked only
      // after the main looper is drained.
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void showsKeyboardAndReportsTypedText() {
      m_Keyboard.ShowKeyboard();
      Idle();
      assertTrue(m_ShadowImm.isSoftInputVisible());
      assertEquals("com.android.inputmethod.latin/.LatinIME", m_Keyboard.getCurrentImeInfo().getId());

      Type(KeyEvent.KEYCODE_H, 0);
      Type(KeyEvent.KEYCODE_I, 0);
      Type(KeyEvent.KEYCODE_1, 0);
      // Shift with 2 gives @, and each callback carries the whole buffer rather than the new
      // character: h, hi, hi1, then hi1@.
      Type(KeyEvent.KEYCODE_2, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON);
      assertEquals(Arrays.asList("11:h", "11:hi", "11:hi1", "11:hi1@"), ShadowKeyboardNatives.s_Calls);
      assertEquals("hi1@", m_Keyboard.GetText());

      m_Keyboard.HideKeyboard();
      Idle();
      assertFalse(m_ShadowImm.isSoftInputVisible());
   }

   @Test
   public void inputRules() {
      m_Keyboard.ShowKeyboard();
      Idle();
      // Caps lock keeps the label's case; shift maps digits and punctuation, and a key with no
      // shifted form adds nothing.
      Type(KeyEvent.KEYCODE_A, KeyEvent.META_CAPS_LOCK_ON);
      // Worked through: caps lock with A gives A, shift with 5 gives %, shift with slash gives ?,
      // and shift with space has no shifted form, so the buffer reads A%?.
      Type(KeyEvent.KEYCODE_5, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_RIGHT_ON);
      Type(KeyEvent.KEYCODE_SLASH, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON);
      Type(KeyEvent.KEYCODE_SPACE, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON);
      assertEquals("A%?", m_Keyboard.GetText());

      // Delete on an empty buffer still reports it.
      m_Keyboard.ClearText();
      ShadowKeyboardNatives.s_Calls.clear();
      // The report carries the empty string, which appears as 11: in the log.
      Type(KeyEvent.KEYCODE_DEL, 0);
      assertEquals(Arrays.asList("11:"), ShadowKeyboardNatives.s_Calls);

      // Back and Enter end input through the core pointer and keep the buffer.
      m_Keyboard.SetText("ab");
      ShadowKeyboardNatives.s_Calls.clear();
      // Each of the two keys reports a hide with core pointer 22, and neither calls OnTextChange.
      Type(KeyEvent.KEYCODE_ENTER, 0);
      Type(KeyEvent.KEYCODE_BACK, 0);
      assertEquals(Arrays.asList("hide:22", "hide:22"), ShadowKeyboardNatives.s_Calls);
      assertEquals("ab", m_Keyboard.GetText());

      // Key-down events, unprintable keys and keys while the keyboard is hidden change nothing.
      ShadowKeyboardNatives.s_Calls.clear();
      m_Activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
      Type(KeyEvent.KEYCODE_SHIFT_LEFT, 0);
      m_Keyboard.HideKeyboard();
      Type(KeyEvent.KEYCODE_C, 0);
      assertEquals("ab", m_Keyboard.GetText());
      assertTrue(ShadowKeyboardNatives.s_Calls.isEmpty());
   }

   @Test
   public void showsKeyboardWhenNoEnabledInputMethodIsTheDefault() {
      // The default names an IME that is not in the enabled list, so no enabled entry matches, and
      // the keyboard is still shown.
      Settings.Secure.putString(m_Activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "other/.Ime");
      m_Keyboard.ShowKeyboard();
      Idle();
      assertTrue(m_ShadowImm.isSoftInputVisible());
   }

   @Test
   public void swiftKeyAsksForAnotherKeyboardFirst() {
      // With this IME as default, ShowKeyboard shows a dialog instead of the soft keyboard, which
      // appears only after the positive button is clicked and the looper is drained.
      SetDefaultInputMethod("com.touchtype.swiftkey", "com.touchtype.KeyboardService");
      m_Keyboard.ShowKeyboard();
      Idle();
      AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      assertFalse(m_ShadowImm.isSoftInputVisible());

      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      Idle();
      assertTrue(m_ShadowImm.isSoftInputVisible());
   }
}
