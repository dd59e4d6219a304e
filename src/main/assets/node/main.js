// Makes the NAS reachable under its nas id: registers the address in config.json (written by
// NodeJsEnv beside this file) with the device's token at the cloud, and again whenever
// NodeJsEnv rewrites config.json. The cloud address is the setting NAS_CLOUD_URL.
const fs = require('fs');
const path = require('path');

const cloud = new URL('/nas/register', process.env.NAS_CLOUD_URL || 'http://127.0.0.1:8090');
const configFile = path.join(__dirname, 'config.json');

function register() {
  let config;
  try {
    config = JSON.parse(fs.readFileSync(configFile, 'utf8'));
  } catch (e) {
    return console.error('config.json: ' + e.message); // read again at its next change
  }
  const body = JSON.stringify({
    nasId: config.nasId, host: config.host, port: config.port, name: config.name, version: config.version
  });
  const request = require(cloud.protocol === 'https:' ? 'https' : 'http').request(cloud, {
    method: 'POST',
    headers: { 'Content-Type': 'application/json', 'Authorization': 'Bearer ' + config.token }
  }, (response) => {
    let text = '';
    response.on('data', (chunk) => { text += chunk; });
    response.on('end', () => console.log('nas register: ' + text));
  });
  request.on('error', (e) => console.error('nas register failed: ' + e.message));
  request.end(body);
}

register();
fs.watchFile(configFile, { interval: 2000 }, register);
