/*
 * Keeps a static timing log. restart clears it. When MyApplication.outLog is set, stepEventTime
 * appends a timestamped line with the milliseconds since the previous step. outInput appends the
 * total since restart, prints the log if outLog is set, then restarts.
 */
package com.fenlazo.unit;

import java.util.Date;

/**
 * 操作时间关闭开关，以及记录操作时间,配置
 */
public class queryTime {

	private static Date dt;
	private static Date startDt;
	public static StringBuffer sb = new StringBuffer();
	private static int i=0;
	public static void restart(){
		sb=new StringBuffer();
		i=0;
		startDt=DateUnit.getCurrtentTimes();
		dt=DateUnit.getCurrtentTimes();
	}
	public static void stepEventTime(String _event){
		if(MyApplication.outLog){
			if(dt==null && startDt==null){
				restart();
			}
			try {//仅测试时输出
				Date now=DateUnit.getCurrtentTimes();
				sb.append("\r\n"+DateUnit.getCurrtentTime(now,"yyyy-MM-dd -HH:mm:ss.S："));
				long _time=now.getTime()-dt.getTime(); 
				// The first step after restart shows 0. Later gaps over 100 ms get a marker, so
				// 250 becomes "※--BigTime--※250".
				sb.append(String.format("用时：%s毫秒 --完成  ", i==0 ? "0" : (_time>100?"※--BigTime--※"+_time :_time)));
						dt=now;
						i++;
						sb.append(_event);
						sb.append("<br/>\r\n");
			}catch(Exception e ){
			
				e.printStackTrace();
				
			}
		}
	}

	/**
	 * 执行完输出
	 */
	public static boolean outInput() {
		try{	
			Date	now=DateUnit.getCurrtentTimes();
			sb.append(DateUnit.getCurrtentTime("yyyy-MM-dd -HH:mm:ss.S："));
			// If restart never ran, startDt is null; the exception is caught and false is returned
			// without printing.
			long _time=now.getTime()-startDt.getTime(); 
			sb.append(String.format("总用时：%s毫秒  ","<span style=\"color:red\">"+_time+"</span>"));
			if(MyApplication.outLog){
			System.out.println(String.format("----------用时计算----------\r\n[%s]\r\n--------结束--------",sb.toString()));
			}
			restart();
			return true;
		}catch(Exception e){
				return false;
			}
	}
}
