package cn.com.drabevia.ab.a5.runtime.trade;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.JSONData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

/**
 * Hands the client's trade protocol requests to the TradeServer. Each HTTP session has one
 * ServletConnection and one session Context. A POST carries one JSONData-encoded message
 * (InvokeRequest, IssueResponse or IssueHangon); the answer is the next message for the client
 * (an IssueRequest or the InvokeResponse, JSONData-encoded, as ServletConnection writes it),
 * waited for up to a minute. A GET waits for the next message again (after a poll that timed
 * out). A hang-on is answered at once with an empty JSONData.
 */
public class TradeServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final TradeServer tradeServer;

	public TradeServlet(TradeServer tradeServer) {
		this.tradeServer = tradeServer;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		ServletConnection connection = connection(req.getSession(true));
		String body = IOUtils.toString(req.getInputStream(), StandardCharsets.UTF_8);
		Object message = JSONData.fromString(body).loadObject();
		if (message instanceof InvokeRequest) {
			tradeServer.onInvokeRequest(connection, (InvokeRequest) message);
		} else if (message instanceof IssueResponse) {
			tradeServer.onIssueResponse(connection, (IssueResponse) message);
		} else if (message instanceof IssueHangon) {
			tradeServer.onIssueHangon(connection, (IssueHangon) message);
			resp.setContentType("text/json;charset=UTF-8");
			resp.getWriter().println(new JSONData(null).toString());
			return;
		} else {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown message: " + message);
			return;
		}
		connection.httpResponse(resp);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		connection(req.getSession(true)).httpResponse(resp);
	}

	private ServletConnection connection(HttpSession session) {
		synchronized (session) {
			ServletConnection connection = (ServletConnection) session.getAttribute(ServletConnection.class.getName());
			if (connection == null) {
				Context sessionContext = Context.getBase().getSub("trade/" + session.getId(), true);
				connection = new ServletConnection(sessionContext);
				session.setAttribute(ServletConnection.class.getName(), connection);
			}
			return connection;
		}
	}
}
