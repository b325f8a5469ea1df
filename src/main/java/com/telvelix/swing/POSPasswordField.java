/*
 * JPasswordField subclass adding no behaviour of its own.
 */
package com.telvelix.swing;

import javax.swing.JPasswordField;

public class POSPasswordField extends JPasswordField {
}
