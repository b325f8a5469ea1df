/*
 * Wraps a combo box with an optional label and a hidden red "!" marker, and keeps a JGoodies
 * validation result model for it. A result with message text written into that model fires a
 * property change. The change shows the marker with the messages as its tooltip and gives the
 * combo box a red line border. updateValidationResult with an empty result hides the marker and
 * restores the border captured at construction.
 */
package validation;

import com.telvelix.PosException;
import com.telvelix.swing.TransparentPanel;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.util.DefaultValidationResultModel;
import com.jgoodies.validation.view.ValidationComponentUtils;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class ComboBoxValidationComponant extends TransparentPanel implements PropertyChangeListener {
	private ValidationResultModel validationResultModel;
	private JLabel messageLabel = new JLabel();
	private JComboBox comboBox;
	private String labelText;
	/**
	 * Border the combo box had when wrapped; the error path replaces it, and an empty result puts
	 * it back.
	 */
	private Border originalBorder;

	public ComboBoxValidationComponant(String labelText, JComboBox comboBox) {
		this.labelText = labelText;
		this.comboBox = comboBox;
		this.originalBorder = this.comboBox.getBorder();
		setLayout(new MigLayout("fillx,inset 0, hidemode 3"));
		createValidationModel();
		initLayout();
	}

	private void createValidationModel() {
		this.validationResultModel = new DefaultValidationResultModel();
		// The component listens to its own model, so any setResult on it drives the styling in
		// propertyChange.
		this.validationResultModel.addPropertyChangeListener(this);
	}

	private void initLayout() {
		messageLabel.setText("!");
		messageLabel.setVisible(false);
		add(createFormPanel(), "split 2");
		add(messageLabel);
	}

	private JComponent createFormPanel() {
		DefaultFormBuilder builder;
		if (StringUtils.isNotBlank(labelText)) {
			// The label column grows by 3 dlu per character: "Name" gives 12dlu, then a 3dlu gap
			// and a fixed 70dlu column for the combo box.
			FormLayout layout = new FormLayout(labelText.length() * 3 + "dlu, 3dlu, 70dlu");
			builder = new DefaultFormBuilder(layout);
			JLabel label = new JLabel(labelText);
			label.setForeground(ValidationComponentUtils.getMandatoryForeground());
			builder.append(label, comboBox);
		} else {
			// A blank label, as ModifierPanel passes, leaves a single 70dlu column.
			FormLayout layout = new FormLayout("70dlu");
			builder = new DefaultFormBuilder(layout);
			builder.append(comboBox);
		}
		return builder.getPanel();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		try {
			String propertyName = evt.getPropertyName();
			// Only result changes with non-blank message text reach the catch and its red styling;
			// any other change just repaints, and clearing is left to updateValidationResult.
			if ("result".equals(propertyName)) {
				ValidationResult validateResult = (ValidationResult) evt.getNewValue();
				String messagesText = validateResult.getMessagesText();
				if (StringUtils.isNotBlank(messagesText)) {
					throw new PosException(messagesText);
				}
			}
		} catch (PosException e) {
			messageLabel.setVisible(true);
			messageLabel.setToolTipText(e.getMessage());
			comboBox.setBorder(BorderFactory.createLineBorder(Color.RED));
			messageLabel.setForeground(Color.RED);
		}
		revalidate();
		repaint();
	}

	public void updateValidationResult(ValidationResult validationResult) {
		updateValidationResult(validationResult, validationResultModel);
	}

	/**
	 * A non-empty result is written into model, but the red styling comes from propertyChange, so
	 * it appears only when model is the one this component listens to.
	 */
	public void updateValidationResult(ValidationResult validationResult, ValidationResultModel model) {
		if (validationResult.isEmpty()) {
			messageLabel.setVisible(false);
			comboBox.setBorder(originalBorder);
			messageLabel.setBackground(Color.BLACK);
			revalidate();
			repaint();
		} else {
			messageLabel.setVisible(true);
			model.setResult(validationResult);
			validate();
		}
	}

	public ValidationResultModel getValidationResultModel() {
		return validationResultModel;
	}

	public JComboBox getCbValidateField() {
		return comboBox;
	}
}
