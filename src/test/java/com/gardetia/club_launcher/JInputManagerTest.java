/*
 * Robolectric tests for JInputManager: its config builder writes plugin entries to
 * UserData/Lobby/DeviceConfig.xml under the app files directory, which the tests parse back, and
 * its sender broadcasts input data that reaches started receivers only after the main looper is
 * idled. Each test builds its own manager on the test application context.
 */
package com.gardetia.club_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class JInputManagerTest {

	Context mContext=RuntimeEnvironment.getApplication();
	JInputManager mManager=new JInputManager(mContext);
	File mXml=new File(mContext.getFilesDir(), "UserData/Lobby/DeviceConfig.xml");

	// 写入插件(ID, MutexType 成对), 返回xml中的 "ID:MutexType" 列表
	String WriteConfig(int... plugins) throws Exception {
		JInputManager.JInputConfigBuilder builder=mManager.GetInputConfigBuilder();
		for (int i=0; i<plugins.length; i+=2) {
			builder.AddDevPluginInfo(plugins[i], plugins[i+1]);
		}
		builder.CreatDeviceConfigXml();

		Element root=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(mXml).getDocumentElement();
		assertEquals("Root", root.getNodeName());
		NodeList list=((Element) root.getElementsByTagName("Plugins").item(0)).getElementsByTagName("Plugin");
		String res="";
		for (int i=0; i<list.getLength(); i++) {
			Element item=(Element) list.item(i);
			res+=item.getAttribute("ID")+":"+item.getAttribute("MutexType")+" ";
		}
		// Trim drops the space appended after the last entry.
		return res.trim();
	}

	@Test
	public void DeviceConfigIsCreatedAndUpdated() throws Exception {
		assertEquals("1:0 2:1 3:0", WriteConfig(1, 0, 2, 1, 3, 0));
		// Each write replaces the previous list rather than appending, so only 7:1 remains.
		assertEquals("7:1", WriteConfig(7, 1));
		assertEquals("4:0 5:1 6:0", WriteConfig(4, 0, 5, 1, 6, 0));
	}

	@Test
	public void DeviceConfigWithOtherRootIsDeletedAndEmptyListWritesNothing() throws Exception {
		// A builder with no plugins leaves no file behind.
		mManager.GetInputConfigBuilder().CreatDeviceConfigXml();
		assertFalse(mXml.exists());

		mXml.getParentFile().mkdirs();
		// A file whose root is not Root is deleted instead of rewritten, even though a plugin was
		// added.
		Files.writeString(mXml.toPath(), "<Other><Plugins/></Other>");
		JInputManager.JInputConfigBuilder builder=mManager.GetInputConfigBuilder();
		builder.AddDevPluginInfo(1, 0);
		builder.CreatDeviceConfigXml();
		assertFalse(mXml.exists());
	}

	@Test
	public void InputDataReachesStartedReceiverUntilStopped() {
		List<JInputManager.JInputData> got=new ArrayList<>();
		// The cast picks the InputListener overload of GetInputReceiver.
		JInputManager.JInputReceiver receiver=mManager.GetInputReceiver((JInputManager.InputListener) got::add);
		receiver.StartServer();

		JInputManager.JInputData key=mManager.GetInputData();
		key.SetInputKeyData(1, 2, 3, 4, 5);
		JInputManager.JInputData sensor=mManager.GetInputData();
		sensor.SetInputSensorData(6, 7, 8, 0.5F, -1.0F, 2.0F);
		JInputManager.JInputSender sender=mManager.GetInputSender();
		sender.SendDataBroadcast(key);
		sender.SendDataBroadcast(sensor);
		// Broadcasts are delivered only when the main looper runs its queued work.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, got.size());
		JInputManager.JInputData k=got.get(0);
		assertArrayEquals(new int[] {1, 2, 3, 4, 5},
				new int[] {k.m_Index, k.m_DeviceType, k.m_PluginId, k.m_KeyState, k.m_KeyCode});
		// Key data carries zero axes, while sensor data below reports -1 for key state and key
		// code.
		assertArrayEquals(new float[] {0, 0, 0}, k.m_Axis, 0);
		JInputManager.JInputData s=got.get(1);
		assertArrayEquals(new int[] {6, 7, 8, -1, -1},
				new int[] {s.m_Index, s.m_DeviceType, s.m_PluginId, s.m_KeyState, s.m_KeyCode});
		assertArrayEquals(new float[] {0.5F, -1.0F, 2.0F}, s.m_Axis, 0);

		receiver.StopServer();
		// After StopServer the receiver gets nothing more, so the count stays at 2.
		sender.SendDataBroadcast(key);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, got.size());
	}

	@Test
	public void RawDataReachesOnlyRawReceiver() {
		List<Bundle> raw=new ArrayList<>();
		List<JInputManager.JInputData> input=new ArrayList<>();
		mManager.GetInputReceiver((JInputManager.RawDataListener) raw::add).StartServer();
		mManager.GetInputReceiver((JInputManager.InputListener) input::add).StartServer();

		Bundle data=new Bundle();
		data.putString("Com", "raw");
		// A raw Bundle reaches only the raw listener, and the data broadcast below reaches only
		// the input listener.
		mManager.GetInputSender().SendComManioBroadcast(data);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, raw.size());
		assertEquals("raw", raw.get(0).getString("Com"));
		assertTrue(input.isEmpty());

		mManager.GetInputSender().SendDataBroadcast(mManager.GetInputData());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, raw.size());
		assertEquals(1, input.size());
	}
}
