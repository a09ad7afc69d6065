/*
 * Builds a questionnaire in a Questionnaire widget from a list of question maps and reads the
 * answers back from it. Both calls pass through unchanged, with no null or key checks in this
 * view. So any required keys listed in the caption are enforced, if at all, by the widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Questionnaire;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;
import java.util.Map;

public class QuestionnaireView extends AbstractView {
    private Questionnaire questionnaire;

    public QuestionnaireView(IController controller, Container parent, int style) {
        questionnaire = new Questionnaire(parent, style);
        questionnaire.setDescription(controller.getId());
    }

    @Override
    public Container getContentPane() {
        // There is no content pane, so child views cannot be placed inside.
        return null;
    }

    @Override
    public Widget getControl() {
        return questionnaire;
    }

    @MethodInfo(caption = "根据对应的数据结构生成问卷")
    public void createQuestionnaire(@ArgsInfo(name = "data", caption = "问题前标签,不可为空 tag:string,问题内容,不可为空 content:string," +
            "是否开启多选,默认true multi?:boolean,是否可更改,默认true changeable?:boolean" +
            "答案集,不可为空 choices:List<String>预选答案,为对应choices中的index集  preSetAnswer:List<Integer>") List<Map> data) {
        questionnaire.createQuestionnaire(data);
    }


    @MethodInfo(caption = "获取答题结果")
    public List<Map> getAnswer() {
        return questionnaire.getAnswer();
    }
}
