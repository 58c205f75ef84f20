/*
 * Passes controller input between components as Android broadcasts and writes a device plugin list
 * to an XML file. JInputSender packs a JInputData into a Bundle with ToBundle and broadcasts it
 * under the input-data action, or broadcasts a raw Bundle under the raw-data action.
 * JInputReceiver registers one BroadcastReceiver for both actions and hands each one to the
 * listener it was built with, rebuilding JInputData through FromBundle. JInputConfigBuilder
 * collects ID and MutexType pairs through AddDevPluginInfo, and CreatDeviceConfigXml then creates
 * or rewrites UserData/Lobby/DeviceConfig.xml under the app's files directory to match them. All
 * inner classes share the outer Context for broadcasting, registering and locating files.
 */
package com.gardetia.club_launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JInputManager {
	
	/**
	 * The two broadcast action names; StartServer registers both and onReceive dispatches on exact
	 * string equality.
	 */
	public static final String JInputManager_RawData_Action = "JInputManager_RawData_Action";
	public static final String JInputManager_InputData_Action = "JInputManager_InputData_Action";
	
	/**
	 * Bundle keys shared by ToBundle and FromBundle; their values spell "InputData" while the
	 * constant names read "InpuData", so both sides must use these constants rather than literals.
	 */
	public static final String JInputManager_InpuData_Index = "JInputManager_InputData_Index";
	public static final String JInputManager_InpuData_DeviceType = "JInputManager_InputData_DeviceType";
	public static final String JInputManager_InpuData_Plugin = "JInputManager_InputData_Plugin";
	public static final String JInputManager_InpuData_KeyCode = "JInputManager_InputData_KeyCode";
	public static final String JInputManager_InpuData_Axis = "JInputManager_InputData_Axis";
	public static final String JInputManager_InpuData_KeyState = "JInputManager_InputData_KeyState";
	
	
	/**
	 * Gates the verbose logging; the delete-result messages in CreatDeviceConfigXml log regardless
	 * of it.
	 */
	private static boolean D = false;
	private static String TAG = "++Jinput_Manager++";
	
	private Context mContext = null;
	
	public JInputManager(Context context)
	{
		if (D) {
			Log.e(TAG, " +++ JInputManager +++ ");
		}
		
		mContext = context;
	}
	
	/**
	 * The overload picks which listener the receiver holds; the other listener stays null, so that
	 * receiver only forwards the input-data action.
	 */
	public JInputReceiver GetInputReceiver(InputListener listen)
	{
		return new JInputReceiver(listen);
	}
	
	/**
	 * Builds a receiver that forwards only raw-data broadcasts, as its input listener stays null.
	 */
	public JInputReceiver GetInputReceiver(RawDataListener listen)
	{
		return new JInputReceiver(listen);
	}
	
	public JInputData GetInputData()
	{
		return new JInputData();
	}
	
	public JInputSender GetInputSender()
	{
		return new JInputSender();
	}
	
	public JInputConfigBuilder GetInputConfigBuilder()
	{
		return new JInputConfigBuilder();
	}
	
	
	public class JInputConfigBuilder{

		public class DevPlugin
		{
			/**
			 * Written as the "ID" attribute of one Plugin element; entry order in PluginList maps
			 * onto element order in the file.
			 */
			public int ID = 0;
			public int MutexType = 0;
		}

		public List<DevPlugin> PluginList =  new ArrayList<DevPlugin>();
		
		private DocumentBuilder builder;
		private Document document;
		
		public JInputConfigBuilder()
		{
			if (D) {
				Log.e(TAG, " ++DevPluginConfig ++ ");
			}
			
			try 
			{ 
				// If newDocumentBuilder fails, the exception is only printed and builder stays
				// null, so a later CreatDeviceConfigXml call throws inside its try block and
				// writes nothing.
				PluginList.clear();
				//获取DOM解析器的工厂实例 
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
				//从dbf中获得documentBuilder对象 
				builder = dbf.newDocumentBuilder();
			} 
			catch (ParserConfigurationException e) 
			{ 
				e.printStackTrace(); 
			} 
		}
		
		/**
		 * Entries are appended in call order and duplicates are kept; list index i is later
		 * written to the i-th Plugin element.
		 */
		public void AddDevPluginInfo(int ID, int MutexType) {
			DevPlugin Plugin = new DevPlugin();
			Plugin.ID = ID;
			Plugin.MutexType = MutexType;

			PluginList.add(Plugin);
		}
		
		/**
		 * Returns without touching the file when no plugins were added. Otherwise it writes a new
		 * file if none exists, updates an existing file whose root is named Root, or deletes a
		 * file with any other root without recreating it in that call.
		 */
		public void CreatDeviceConfigXml()
		{
			try
			{
				//--- is DevList empty ----
				int nDevPluginSize = PluginList.size();
				
				if (D) {
					Log.e(TAG, "DevList : nDevPluginSize :  " + nDevPluginSize);
				}
				
				// An empty list leaves any existing DeviceConfig.xml exactly as it was.
				if(nDevPluginSize <= 0)
				{
					if (D) {
						Log.e(TAG, "未配置相应的手柄设备id，采用默认模式修改 - c端已实现");
					}
				}
				else {
					
					//------------get files dir  ----- 
					File szFilesDir = mContext.getApplicationContext().getFilesDir();

					if (D) {
						Log.e(TAG, "szFilesDir : " + szFilesDir.toString());
					}
					
					//---------- set  PackgagePath ----
					String strDirPath = szFilesDir.toString() 
										+ File.separator + "UserData"
										+ File.separator +"Lobby";
					
			        //---------- create Directory ---
			        File destDir = new File(strDirPath); 
			        // The mkdirs result is not checked; if the directory still cannot be created,
			        // WriteXML's FileOutputStream fails with FileNotFoundException, which is only
			        // printed.
			        if (!destDir.exists()) {   
			        	destDir.mkdirs();
			        	}  
			        
			        //--- set create xml path -----
					String strXmlPath =strDirPath
										+ File.separator + "DeviceConfig.xml";
			        if (D) {
			        	Log.e(TAG, "strXmlPath : " + strXmlPath);
					}
			        
			        File file = new File(strXmlPath);
			        
			        if( !file.exists() )
			        {
			        	if (D) {
			        		Log.e(TAG, " Xml is not exists .... ");
						}
			        	
			        	document = builder.newDocument();

			            //---- create  Element----
				        Element Root = document.createElement("Root");
						//将根元素添加到文档上

				        document.appendChild(Root);
						
						Element Plugins = document.createElement("Plugins");
						
						for (DevPlugin Dev : PluginList) {
							Element Plugin = document.createElement("Plugin");

							Plugin.setAttribute("ID", String.valueOf(Dev.ID));
							Plugin.setAttribute("MutexType", String.valueOf(Dev.MutexType));
							
							Plugins.appendChild(Plugin);

							if (D) {
								Log.e(TAG, "Plugin : ID :  " + Dev.ID + 
										"  Plugin : MutexType : " + Dev.MutexType);
							}
						}
						
						Root.appendChild(Plugins);
						
			            WriteXML(document, file);	
			        }
			        else
			        {
			        	if (D) {
			        		Log.e(TAG, " Xml is already exists .... ");
						}
			        	
			        	//开始解析xml:
			        	//将给定文件的内容解析为一个 XML 文档，并返回一个新的 DOM Document 对象
			        	document = builder.parse(file);
			        	Element Root = document.getDocumentElement();
				        //--- getNodeName -----
				        String szRoot = Root.getNodeName();
				        if (D) {
				        	Log.e(TAG, "node -- name : " + szRoot);
						}
				        
				        if(szRoot.equals("Root"))
				        {
				        	//--- get PluginsElement List----
						   	Element PluginsElement = (Element)Root.getElementsByTagName("Plugins").item(0);
						   	// Expects a Plugins element under Root; if there is none, item(0)
						   	// returns null and this line throws NullPointerException, which the
						   	// outer catch prints, leaving the file unchanged.
						   	NodeList NodePluginList = PluginsElement.getElementsByTagName("Plugin");
						   	int nXmlPluginlength = NodePluginList.getLength();
						   	int i;
						   	// The file has at least as many Plugin elements as the list. Example:
						   	// 3 in the file and 2 in the list means i=2 removes the third element,
						   	// then i=1 and i=0 overwrite the others.
						   	if(nDevPluginSize <= nXmlPluginlength)
						   	{
						   		if(D){
									Log.e(TAG, "输入设备小于xml配置设备值 -------");
								}

						   		// Walks backwards because getElementsByTagName returns a live
						   		// list; removing an element shifts the ones after it, so starting
						   		// from the end keeps the indexes still to be visited valid.
						   		for ( i = nXmlPluginlength - 1; i >= 0; i--)
						   		{
						   			Element item = (Element) NodePluginList.item(i);
						   			if (D) {
										Log.e(TAG, "item.Name  : " + item.getNodeName());
									}
						   			
						   			if( i < nDevPluginSize )
						   			{
						   				String ID = String.valueOf(PluginList.get(i).ID);
						   				String MutexType = String.valueOf(PluginList.get(i).MutexType);

						   				item.setAttribute("ID", ID);
							    		item.setAttribute("MutexType", MutexType);
							    		
							    		if (D) {
							    			Log.e(TAG, "Plugin : ID :  " + ID + 
							    					"  Plugin : MutexType : " + MutexType);
										}
						   			}
						   			else
						   			{
						   				PluginsElement.removeChild(item);
						   			}
						   		}
						   	}
						   	
						   	
						   	// The file has fewer elements than the list. Example: 1 in the file
						   	// and 3 in the list means element 0 is overwritten and two new Plugin
						   	// elements are appended at the end of Plugins.
						   	if(nDevPluginSize > nXmlPluginlength)
						   	{
						   		if (D) {
									Log.e(TAG, "输入设备大于xml配置设备值  ------- ");
								}
						   		
						   		for ( i = 0; i < nDevPluginSize; i++) {
						   			// Existing elements are read only at indexes below
						   			// nXmlPluginlength, so elements appended earlier in this loop
						   			// never change which element an index refers to.
						   			if(i < nXmlPluginlength)
						   			{
						   				Element item = (Element) NodePluginList.item(i);
						   				String ID = String.valueOf(PluginList.get(i).ID);
						   				String MutexType = String.valueOf(PluginList.get(i).MutexType);

						   				item.setAttribute("ID", ID);
							    		item.setAttribute("MutexType", MutexType);
							    		
							    		if (D) {
							    			Log.e(TAG, "Plugin : ID :  " + ID + 
							    					"  Plugin : MutexType : " + MutexType);
										}
						   			}
						   			else
						   			{
						   				Element item = document.createElement("Plugin");
						   				String ID = String.valueOf(PluginList.get(i).ID);
						   				String MutexType = String.valueOf(PluginList.get(i).MutexType);

						   				item.setAttribute("ID", ID);
							    		item.setAttribute("MutexType", MutexType);
							    		
							    		PluginsElement.appendChild(item);
							    		
							    		if (D) {
							    			Log.e(TAG, "Plugin : ID :  " + ID + 
							    					"  Plugin : MutexType : " + MutexType);
										}
						   			}
						   		}
						   		

						   	}
				            
				            // Rewrites the whole file from the edited DOM, including when the
				            // counts were equal and only attributes changed.
				            WriteXML(document, file);
			        	}
			        	else
			        	{
			        		// A file whose root is not named Root is removed rather than repaired;
			        		// the next call with a non-empty list finds no file and writes a fresh
			        		// one.
			        		boolean d = file.delete();
			        		if(d)
			        		{
			        			Log.e(TAG, "delete xml is successed ...");
			        		}
			        		else
			        		{
			        			Log.e(TAG, "delete xml is faild ... ");
			        		}
			        	}
		        	}
			    }
			 } catch (Exception e) { 
			     e.printStackTrace(); 
			 } 
		}
		
		
		/** 
		 * 将document保存为xml文件的通用方法 
		 *  
		 * @param doc 
		 *            xml文档 
		 * @param file 
		 *            xml文件 
		 */  
		public void WriteXML(Document doc, File file) {  

		    try {

		        // 创建transformerfactory对象  
		        TransformerFactory tff = TransformerFactory.newInstance();  
		        // A transformer without a stylesheet copies the DOM to the output unchanged, apart
		        // from the output properties set below.
		        Transformer tf = tff.newTransformer();  
		        // 设置输出数据时换行  
		        tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");  
		        // Makes the transformer break lines and indent, so each Plugin element sits on its
		        // own line.
		        tf.setOutputProperty(OutputKeys.INDENT, "yes");  
		        // 使用out流来保存到指定的文件  
		        PrintWriter writer = new PrintWriter(new FileOutputStream(file));
		        // FileOutputStream opens in overwrite mode, so the serialized document replaces
		        // the file's previous contents.
		        tf.transform(new DOMSource(doc),  
		                new StreamResult(writer));  
		        writer.close();
		        
		        if (D) {
		        	Log.e(TAG, "Wirte --- DeviceConfigXml is Sucessed ... ");
				}
		    } catch (TransformerConfigurationException e1) {  
		        e1.printStackTrace();  
		    } catch (TransformerException e2) {  
		        e2.printStackTrace();  
		    } catch (FileNotFoundException e) {  
		        e.printStackTrace();  
		    }  
		} 
	}

	 public interface InputListener{
		 void onReceiveInput(JInputData Data);
	}
	 
	 public interface RawDataListener{
		 void onReceiveRawData(Bundle Data);
	}
	
	 public class JInputReceiver
	 {
			public InputListener mDataInputListener = null;
			public RawDataListener mDataRawListener = null;
			public BroadcastReceiver mBroadcastReceiver = null;
			
			public JInputReceiver(InputListener listen)
			{
				mDataInputListener = listen;
			}
			
			public JInputReceiver(RawDataListener listen)
			{
				mDataRawListener = listen;
			}
			
			public void StartServer()
			{
				// A new receiver is created on each call and replaces the stored one; StopServer
				// unregisters only the receiver currently stored here.
				mBroadcastReceiver = new BroadcastReceiver(){
					
					@Override
					public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						if(action != null)
						{
							if(action.equals(JInputManager_InputData_Action))
							{
								Bundle bundle = intent.getExtras();
								
								// Intents carrying no extras are dropped for both actions.
								if( bundle != null )
								{
									JInputData Data = new JInputData();
									// Rebuilds the values from the bundle into a fresh object, so
									// listeners receive a new JInputData for each broadcast.
									Data.FromBundle(bundle);
									if( mDataInputListener != null)
									{
										if(D){
											Log.e(TAG, " ----- BroadcastReceiver --- mDataInputListener");
										}

										mDataInputListener.onReceiveInput(Data);
									}
								}
							}
							else if(action.equals(JInputManager_RawData_Action))
							{
								Bundle bundle = intent.getExtras();
								
								if( bundle != null )
								{
									if( mDataRawListener != null)
									{
										if(D){
											Log.e(TAG, " ----- BroadcastReceiver --- mDataRawListener");
										}
										mDataRawListener.onReceiveRawData(bundle);
									}
								}
							}
						}
					}
				};

				IntentFilter filter = new IntentFilter();
				filter.addAction(JInputManager_RawData_Action);
				filter.addAction(JInputManager_InputData_Action);
				// Registers with the shared Context, so the receiver stays active until StopServer
				// unregisters it with that same Context.
				mContext.registerReceiver(mBroadcastReceiver, filter);
				
			}

			public void StopServer()
			{
				if(D){
					Log.e(TAG, " ----- BroadcastReceiver --- StopServer");
				}
				
				// Android's unregisterReceiver throws IllegalArgumentException for a null or
				// unregistered receiver, so StartServer must have run first and StopServer can run
				// only once per start.
				mContext.unregisterReceiver(mBroadcastReceiver);
			}		
	}
	 
	public class JInputData {

		/**
		 * Holds the x, y and z values for sensor events; key events and the constructor set all
		 * three to zero.
		 */
		public float[] m_Axis = new float[3];
		/**
		 * -1 in these fields marks a value as not set on the sending side; FromBundle fills in 0
		 * for missing keys instead.
		 */
		public int m_Index = -1;
		public int m_DeviceType = -1;
		public int m_PluginId = -1;
		public int m_KeyCode = -1;
		public int m_KeyState = -1;
	
		public JInputData()
		{
			m_Axis[0] = 0.0F;
			m_Axis[1] = 0.0F; 
			m_Axis[2] = 0.0F; 
		}
		
		public void SetInputKeyData(int mindex, int DeviceType, int PluginId,
				int KeyState, int KeyCode) {
			m_Index = mindex;
			m_DeviceType = DeviceType;
			m_PluginId = PluginId;
			m_KeyState = KeyState;
			m_KeyCode = KeyCode;
			
			m_Axis[0] = 0.0F;
			m_Axis[1] = 0.0F; 
			m_Axis[2] = 0.0F; 
			
			if (D) {
				Log.e(TAG, "GetJKeyData - index :" + m_Index + " m_DeviceType :"
						+ m_DeviceType + " m_PluginId :" + m_PluginId
						+ " m_KeyState :" + m_KeyState + " m_KeyCode :"
						+ m_KeyCode);
			}
		}

		public void SetInputSensorData(int mindex, int DeviceType, int PluginId,
				float x, float y, float z) {
			m_Index = mindex;
			m_DeviceType = DeviceType;
			m_PluginId = PluginId;
			// Sensor events always carry -1 for key state and key code, while key events always
			// carry zero axes.
			m_KeyState = -1;
			m_KeyCode = -1;
			
			m_Axis[0] = x;
			m_Axis[1] = y; 
			m_Axis[2] = z; 
			
			if (D) {
				Log.e(TAG, "GetJSensorData - index :" + m_Index
						+ " m_DeviceType :" + m_DeviceType + " m_PluginId :"
						+ m_PluginId + " x :" + m_Axis[0]
						+ " y :" + m_Axis[1] + " z:"
						+ m_Axis[2]);
			}
		}
		
		
		public Bundle ToBundle()
		{
			Bundle bundle = new Bundle();

			bundle.putInt(JInputManager_InpuData_Index,m_Index);
			bundle.putInt(JInputManager_InpuData_DeviceType,m_DeviceType);
			bundle.putInt(JInputManager_InpuData_Plugin,m_PluginId);
			bundle.putInt(JInputManager_InpuData_KeyCode,m_KeyCode);
			bundle.putInt(JInputManager_InpuData_KeyState,m_KeyState);
			// The array is put into the bundle by reference.
			bundle.putFloatArray(JInputManager_InpuData_Axis,m_Axis);
			
			return bundle;
		}
		
		public void FromBundle(Bundle bundle)
		{
			m_Index = bundle.getInt(JInputManager_InpuData_Index,0);
			m_DeviceType = bundle.getInt(JInputManager_InpuData_DeviceType,0);
			m_PluginId = bundle.getInt(JInputManager_InpuData_Plugin,0);
			m_KeyCode = bundle.getInt(JInputManager_InpuData_KeyCode,0);
			m_KeyState = bundle.getInt(JInputManager_InpuData_KeyState,0);
			// Replaces the whole array instead of copying into it; Bundle.getFloatArray returns
			// null when the key is missing, leaving m_Axis null.
			m_Axis = bundle.getFloatArray(JInputManager_InpuData_Axis);
		}
	}
	
	public class JInputSender{

		
		/**
		 * Sends an ordinary broadcast through the shared Context; JInputReceiver instances that
		 * registered through StartServer receive it and rebuild it with FromBundle.
		 */
		public void SendDataBroadcast(JInputData Data)
		{
			Intent intent = new Intent();
			intent.setAction(JInputManager_InputData_Action);
			intent.putExtras(Data.ToBundle());
			mContext.sendBroadcast(intent);
		}
		
		/**
		 * Passes the caller's bundle through unchanged under the raw-data action; it reaches only
		 * receivers built with a RawDataListener.
		 */
		public void SendComManioBroadcast(Bundle data)
		{
			Intent intent = new Intent();
			
			intent.setAction(JInputManager_RawData_Action);
			intent.putExtras(data);
			
			mContext.sendBroadcast(intent);
		}
	}
}
