/*
 * Runs client-side command handlers by name and returns the map their result carries. Both invoke
 * overloads fetch the handler from the current Context's command executor and reject unknown
 * names. The varargs overload first builds a name-to-value map from the logiclet registry's
 * declared input parameters, while the map overload passes its map straight on. execCommandHandler
 * wraps the map in a Command, runs the handler with a DefaultCallback, and then reads that
 * callback to rethrow a reported failure or unwrap the result.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.util;

import cn.com.drabevia.ab.a4.client.gui.adore.command.CommandHandlerRegistry;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.model.LogicletInfo;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.trade.ICommandExecutor;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调用各客户端技术组件的工具类。
 *
 */
public class CommandHandlerUtil {
    /**
     * 调用具体组件。参数为有序的单个入参，个数须与组件定义的入参个数一致。
     * @param commandName 指定组件名称
     * @param objects 入参
     *
     * @return 组件返回结果，无结果时为null
     * @throws Throwable
     */
    public static Map<String, Object> invoke(String commandName,
            Object ... objects) throws Throwable {
        // The executor registered under ICommandExecutor is cast to CommandHandlerRegistry, so a
        // context holding any other implementation fails here with ClassCastException.
        CommandHandlerRegistry commandExecutor = (CommandHandlerRegistry) Context.getCurrent().get(ICommandExecutor.class);
        ICommandHandler commandHandler = commandExecutor.getCommandHandler(commandName);
        if (commandHandler == null) {
            throw new Exception("技术组件[" + commandName + "]为非客户端组件或组件不存在!");
        }
        Map<String, Object>inArgMap=new HashMap<String, Object>();
        LogicletRegistry logicletRegistry = Context.getCurrent().get(LogicletRegistry.class);
        // Positional arguments are named by declaration order: with declared inputs [a, b],
        // invoke("x", 1, 2) builds {a=1, b=2}.
        List<LogicletInfo.Parameter> parameters=logicletRegistry.getInfo(commandName).getInArgs();
        // The count must match exactly, because a shorter array would leave parameters unset and a
        // longer one would be silently truncated.
        if(parameters.size()!=objects.length){
            throw new Exception("组件"+commandName+"入参个数与默认入参个数不一致");
        }
        for(int i=0;i<parameters.size();i++){
            inArgMap.put(parameters.get(i).getName(),objects[i]);
        }
        return execCommandHandler(commandHandler, commandName, inArgMap);
    }

    /**
     * 调用具体组件。参数为无序的多入参。
     * @param commandName 指定组件名称
     * @param inArgsMap 入参的key为入参名称，value为入参的值。
     * @return 组件返回结果，无结果时为null
     * @throws Throwable
     */
    public static Map<String, Object> invoke(String commandName,
            Map<String, Object> inArgsMap) throws Throwable {
        CommandHandlerRegistry commandExecutor = (CommandHandlerRegistry) Context.getCurrent().get(ICommandExecutor.class);
        ICommandHandler commandHandler = commandExecutor.getCommandHandler(commandName);
        if (commandHandler == null) {
            throw new Exception("技术组件[" + commandName + "]为非客户端组件或组件不存在!");
        }
        // Keys are not checked against the declared parameters here.
        return execCommandHandler(commandHandler,commandName,inArgsMap);
    }

    private static Map<String, Object> execCommandHandler(
            ICommandHandler commandHandler,String commandName,
            Map<String, Object> inArgsMap) throws Throwable {
        Command command = new Command();
        command.setName(commandName);
        command.setVersion("1.0");
        command.setParameterMap(inArgsMap);
        // The callback is read right after handleCommand returns, so only a handler that reports
        // synchronously is seen; otherwise both fields are still null and the method returns null.
        DefaultCallback<CommandResult> callback = new DefaultCallback<CommandResult>(null);
        try {
            commandHandler.handleCommand(command, callback);
        } catch (Exception e) {
            throw e;
        }
        // A failure passed to handleException takes precedence over any result.
        Throwable throwable = callback.getThrowable();
        if (throwable != null) {
            throw throwable;
        }
        CommandResult commandResult = callback.getT();
        if (commandResult != null) {
            return commandResult.getMore();
        }
        return null;
    }

}
