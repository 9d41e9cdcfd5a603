/*
 * A titled JSlider that can be placed in a menu as a MenuElement; mouse and key events routed by
 * the menu selection manager are passed to the slider's own handlers.
 */
package norretro;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JSlider;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Suwak z tytulem, ktory mozna umiescic w menu.
 */
class SliderMenuItem extends JSlider implements MenuElement
{    
  private TitledBorder titledBorder;
  
  public SliderMenuItem(int min, int max, int value, String title)
  {
      super();
      titledBorder = new TitledBorder(title + "  ");
      setBorder(new CompoundBorder(titledBorder, new EmptyBorder(5, 5, 5, 5)));
      setMajorTickSpacing(10);
      setMinorTickSpacing(5);
      setPaintLabels(true);
      setPaintTicks(true);
      // The range is set before the value, so the value is clamped into the new range.
      setMinimum(min);
      setMaximum(max);
      setValue(value);
  }
  
  public void setTitle(String title)
  {
    titledBorder.setTitle(title);
  }

  public void processMouseEvent(MouseEvent e, MenuElement[] path, MenuSelectionManager manager)
  {
      // Both handlers are called because each acts only on its own event kinds, so presses and
      // drags both reach the slider.
      super.processMouseMotionEvent(e);
      super.processMouseEvent(e);
  }

  public void processKeyEvent(KeyEvent e, MenuElement[] path, MenuSelectionManager manager) 
  {
      super.processKeyEvent(e);
  }

  public void menuSelectionChanged(boolean isIncluded) {}
  public MenuElement[] getSubElements() { return new MenuElement[0]; }
  public Component getComponent() { return this; }
}
