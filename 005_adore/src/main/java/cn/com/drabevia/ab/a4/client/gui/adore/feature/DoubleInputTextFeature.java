/*
 * Builds and binds a text input whose display can be shaped by a "picture" format string.
 * createView reads the picture, password and alignment from the UI model, derives view style
 * flags, and stores "isNum" and "realPicture" in the model. createBindings reads those values
 * back, so it depends on createView having run first. When the field is numeric, it binds the
 * "text" attribute through converters that format data values for display and parse typed text
 * back. The modify policy copies the widget text into the model.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.AttributeBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.picture.exception.OverLengthException;
import cn.com.drabevia.ab.a4.client.gui.adore.picture.util.PictureUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.util.ADETransferUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.view.DoubleInputTextView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.pub.communication.LogMasker;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.DoubleInputText;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.databinding.UpdateValueStrategy;

public class DoubleInputTextFeature extends AbstractFeature {
	
	/**
	 * The logger is obtained for TextFeature's class, so detectPicture's errors are logged under
	 * that category.
	 */
	private static final Log logger = LogFactory.getLog(TextFeature.class);
	
	@Override
	public IView createView(IController controller, Container parentContentPane) {
		// Style bits are OR-ed together below and passed unchanged to DoubleInputTextView.
		int style = 0;
		Boolean password = (Boolean) controller.getModel().getValue("password");
		String picture = (String) controller.getModel().getValue("picture");
		controller.getModel().setValue("picture", picture);

		//设置日志脱敏的交易码
		if (password != null && password == true) {
			style |= 0x80;

			// The trade key is registered only when the local name maps to a non-empty view name;
			// otherwise the password flag alone is set.
			String localAdeName = controller.getModel().getLocalADEName();
			if (localAdeName != null && localAdeName.length() > 0) {
				DataView dataView = controller.getDomainPanel()
						.getTask().get(DataView.class);
				String viewAdeName = dataView.viewAde(localAdeName);

				if (viewAdeName != null && viewAdeName.length() > 0) {
					String realAdeName = ADETransferUtil
							.getRealAdeName(viewAdeName);
					String tradeId = controller.getDomainPanel().getDomain().getTradeId();
					LogMasker.addTradeKey(tradeId,realAdeName);
				}
			}
		}

		// The picture is quoted and written back before detectPicture, initNum and initRealPicture
		// run, because initRealPicture reads "picture" from the model rather than from this local.
		if (picture != null && (!"".equals(picture.trim()))) {
			picture = PictureUtil.addPictureQuote(picture);
			controller.getModel().setValue("picture", picture);
			detectPicture(picture);

			initNum(picture, controller);
			initRealPicture(controller.getModel());
			
			// A leading '-' selects bit 2 and any other picture selects bit 4, so
			// horizontalAlignment is ignored whenever a picture is set.
			if (picture.startsWith("-")) {
				style |= 2;
			} else {
				style |= 4;
			}
		} else {
			Object alignment = controller.getModel().getValue(
					"horizontalAlignment");
			if (null != alignment) {
				// Alignment may be an Integer or any value whose text parses, e.g. "4" gives 4 and
				// adds bit 4. A value like 3 adds no bit, and non-numeric text throws
				// NumberFormatException.
				Integer tempStyle = (alignment instanceof Integer) ? (Integer) alignment
						: Integer.parseInt(alignment.toString());
				if (1 == tempStyle.intValue()) {
					style |= 2;
				} else if (4 == tempStyle.intValue()) {
					style |= 4;
				} else if (2 == tempStyle.intValue()) {
					style |= 8;
				}
			}
		}
		
		return new DoubleInputTextView(controller,parentContentPane,style);
	}

	@Override
	public void createBindings(IController controller,
			ComponentBinding componentBinding, final UIModel uiModel, final DataModel dataModel) {
		super.createBindings(controller, componentBinding, uiModel, dataModel);
		
		String localAdeName = uiModel.getLocalADEName();
		if (localAdeName != null && localAdeName.length() > 0) {
			DataView dataView = controller.getDomainPanel().getTask()
					.get(DataView.class);
			final String viewAdeName = dataView.viewAde(localAdeName);

			// Without a non-empty view name, no attribute binding is created beyond what the
			// superclass adds.
			if (viewAdeName != null && viewAdeName.length() > 0) {
				final String realAdeName = ADETransferUtil
						.getRealAdeName(viewAdeName);

				// isArray decides whether modelToTarget edits one slot of an array value or the
				// value itself.
				final boolean isArray = ADETransferUtil.isArray(realAdeName);
				// "isNum" is written by initNum during createView, and a missing value counts as
				// false, which selects the plain pass-through binding.
				final boolean isNum = Boolean.TRUE.equals(uiModel
						.getValue("isNum"));
				
				if (isNum) {
					final AttributeBinding ab = componentBinding
							.createAttributeBinding();
					ab.data(dataModel, realAdeName);
					ab.ui(uiModel, "text");
					ab.setUseDefault(true);

					// Typed text goes through PictureUtil.getValue with realPicture before
					// ADETransferUtil maps it to the data name.
					UpdateValueStrategy targetToModel = new UpdateValueStrategy() {

						@Override
						public Object convert(Object value) {

							String realPicture = (String) uiModel
									.getValue("realPicture");
							value = PictureUtil.getValue((String) value,
									realPicture);

							Object result = ADETransferUtil.targetToModel(
									dataModel, realAdeName, viewAdeName, value);

							return result;
						}
					};
					UpdateValueStrategy modelToTarget = new UpdateValueStrategy() {
						@Override
						public Object convert(Object value) {
							String picture = (String) uiModel
									.getValue("realPicture");
							if (isArray) {
								Object result = ADETransferUtil.modelToTarget(
										dataModel, realAdeName, viewAdeName,
										value);
								// Formatting happens only when both the picture and the mapped
								// element are non-blank. Otherwise the mapped element is shown as
								// it is.
								if (picture != null
										&& picture.trim().length() != 0
										&& result != null
										&& result.toString().trim().length() != 0) {
									
									Object newValue = PictureUtil
											.getValue4dm(result + "", picture);
									try {
										result = PictureUtil.formatValue(
												String.valueOf(newValue),
												picture);

										// The getValue4dm result goes into this element's slot,
										// and the whole array is pushed back to the data side. The
										// data then holds the unformatted value, while the display
										// gets the formatted string.
										int index = ADETransferUtil.getIndex(
												realAdeName, viewAdeName);
										((Object[]) value)[index] = newValue;

										ab.getDataValue().setValue(value);
									} catch (Exception e) {
										// On OverLengthException the slot is cleared and pushed
										// back before the exception is raised. Any other exception
										// leaves result as the mapped element.
										if (e instanceof OverLengthException) {
											result = "";
											int index = ADETransferUtil.getIndex(
													realAdeName, viewAdeName);
											((Object[]) value)[index] = result;
											ab.getDataValue().setValue(value);
											throw new IllegalArgumentException("文本长度大于格式化长度");
										}
									}
								}
								return super.convert(result);
							} else {
								// 空值转零时空值也参与格式化
								if (picture != null
										&& picture.trim().length() != 0
										&& value != null
										&& (PictureUtil.isEmptyNumToZero()
												|| value.toString().trim().length() != 0)) {

									// In this branch the bound value itself is formatted, and when
									// isEmptyNumToZero is set, a blank value is formatted too.
									Object newValue = PictureUtil
											.getValue4dm(String.valueOf(value),
													picture);
									try {
										value = PictureUtil.formatValue(
												newValue + "", picture);
										ab.getDataValue().setValue(
												newValue);
									} catch (Exception e) {
										// The data value is cleared to "" before the
										// IllegalArgumentException leaves the converter.
										if (e instanceof OverLengthException) {
											value = "";
											ab.getDataValue().setValue(value);
											throw new IllegalArgumentException("文本长度大于格式化长度");
										}
									}
								}
								return super.convert(value);
							}
						}
					};
					ab.commit(targetToModel, modelToTarget);

				} else {
					// Pictures that are not numeric bind through ADETransferUtil mapping alone,
					// with no picture parsing or formatting.
					final AttributeBinding ab = componentBinding
							.createAttributeBinding();
					ab.data(dataModel, realAdeName);
					ab.ui(uiModel, "text");
					ab.setUseDefault(true);
					UpdateValueStrategy targetToModel = new UpdateValueStrategy() {

						@Override
						public Object convert(Object value) {
							Object result = ADETransferUtil.targetToModel(
									dataModel, realAdeName, viewAdeName, value);
							return result;
						}
					};
					UpdateValueStrategy modelToTarget = new UpdateValueStrategy() {

						@Override
						public Object convert(Object value) {
							
							Object result = ADETransferUtil.modelToTarget(
									dataModel, realAdeName, viewAdeName, value);

							
							return result;
							}
					};
					ab.commit(targetToModel, modelToTarget);
				}
			}
		}
	}

	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		list.add(new NormalModifyPolicy(controller) {

			@Override
			protected void handleModify(Widget widget, UIModel model, Event e) {
				DoubleInputText text = (DoubleInputText) widget;
				// Modify events from a hidden widget change neither the change marker nor the
				// model text.
				if (!text.isVisible()) {
					return;
				}
				// The marker key is stored in the model's data map on each visible edit, with the
				// key reused as its value.
				model.getDataMap().put("hasChangedFlag",
						"hasChangedFlag");
				String change = text.getText();
				model.setValue("text", change);
			}
		});

		return list;
	}
	
	/**
	 * detectPicture only logs. It returns nothing and does not change the model. Its reassignment
	 * to "" affects only the local copy used by the digit check below.
	 */
	private void detectPicture(String picture) {
		if (picture == null || picture.length() <= 0) {
			return;
		}
		if (picture.indexOf('\"') >= 0) {
			return;
		}

		// After a ',' or '.' the local picture is cleared. The digit loop then sees an empty
		// string and logs nothing more.
		if (picture.indexOf(',') >= 0 || picture.indexOf('.') >= 0) {
			logger.error("非法的picutre:" + picture);
			picture = "";
		}

		boolean allNum = true;
		for (int i = 0; i < picture.length(); i++) {
			char c = picture.charAt(i);
			if (!('0' <= c && c <= '9')) {
				allNum = false;
				break;
			}
		}
		// Only pictures made entirely of digits and longer than two characters are logged, e.g.
		// "999" logs and "12" does not.
		if (allNum) {
			if (picture.length() > 2) {
				logger.error("非法的picutre:" + picture);
			}
		}
	}
	
	private void initNum(String picture, IController controller) {
		boolean isNum = true;
		if (picture == null || picture.length() <= 0) {
			return;
		}
		// Minus signs are removed first, so "-999" is tested as "999" and yields isNum true.
		picture = picture.replaceAll("-", "");

		String s = "^AN!CFX";
		if (picture.indexOf('"') != -1) {
			int end = picture.lastIndexOf('"');
			int begin = picture.indexOf('"');
			// Only a single character between the first and last quote is unwrapped, e.g. a quoted
			// X becomes X and then counts as non-numeric.
			if (end - begin == 2) {
				picture = picture.substring(begin + 1, end);
			}
		}
		// Any character from s anywhere in the remaining picture sets isNum to false.
		for (int i = 0; i < s.length(); i++) {
			if (picture.indexOf(s.charAt(i)) != -1) {
				isNum = false;
				break;
			}
		}
		controller.getModel().setValue("isNum", isNum);
	}
	
	private void initRealPicture(UIModel uiModel) {
		String realPicture = (String) uiModel.getValue("realPicture");

		// An existing realPicture is kept. It is computed only once, the first time it is missing.
		if (realPicture == null) {
			String picture = (String) uiModel.getValue("picture");
			Integer maxLength = (Integer) uiModel.getValue("maxLength");

			if (picture != null && !picture.equals("")) {
				realPicture = PictureUtil.initPicture(picture, -1);
			} else {
				// With no picture and no maxLength, realPicture stays unset, so the numeric
				// converters read null and skip formatting.
				if (maxLength == null) {
					return;
				} else {
					realPicture = PictureUtil.initPicture(picture, maxLength);
				}
			}

			uiModel.setValue("realPicture", realPicture);
		}
	}
}
