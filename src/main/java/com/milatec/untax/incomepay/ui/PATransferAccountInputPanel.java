/*
 * Plain JPanel subclass whose four constructors only pass the layout and double-buffering
 * arguments to the matching JPanel constructors.
 */
package com.milatec.untax.incomepay.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class PATransferAccountInputPanel extends JPanel {
   private static final long serialVersionUID = 1L;

   public PATransferAccountInputPanel() {
   }

   public PATransferAccountInputPanel(boolean isDoubleBuffered) {
      super(isDoubleBuffered);
   }

   public PATransferAccountInputPanel(LayoutManager layout) {
      super(layout);
   }

   public PATransferAccountInputPanel(LayoutManager layout, boolean isDoubleBuffered) {
      super(layout, isDoubleBuffered);
   }
}
